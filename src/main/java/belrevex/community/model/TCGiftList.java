/*
 * Serializable gift bag with id, forum id, lifeCircle and status strings, plus an award list.
 * Serializing it succeeds only if every element in awardList is itself Serializable.
 */
package belrevex.community.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description:礼包实体类
 */
public class TCGiftList implements Serializable{
	private String id;
	private String forumId;
	private String lifeCircle;
	private String giftStatus;
	/**
	 * The element type TCGiftListIcon is read from this generic argument when the parser fills the
	 * list.
	 */
	private ArrayList<TCGiftListIcon> awardList; 
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getForumId() {
		return forumId;
	}
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}
	public String getLifeCircle() {
		return lifeCircle;
	}
	public void setLifeCircle(String lifeCircle) {
		this.lifeCircle = lifeCircle;
	}
	public String getGiftStatus() {
		return giftStatus;
	}
	public void setGiftStatus(String giftStatus) {
		this.giftStatus = giftStatus;
	}
	public ArrayList<TCGiftListIcon> getAwardList() {
		return awardList;
	}
	public void setAwardList(ArrayList<TCGiftListIcon> awardList) {
		this.awardList = awardList;
	}
}
