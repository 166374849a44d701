/*
 * Holds a friend's user record, that friend's app list and a relation string. When
 * TCParseJsonToObject fills it, the JSON keys must equal these field names exactly.
 */
package belrevex.community.model;

import java.util.ArrayList;

/**
 * 
 * @描述: 好友信息
 */
public class TCFriendInfoArea {
	private TCUser friend; // 朋友
	private ArrayList<TCFriendApps> friendApps;// 应用
	private String friendRelation; // 好友关系
	
	public String getFriendRelation() {
		return friendRelation;
	}
	public void setFriendRelation(String friendRelation) {
		this.friendRelation = friendRelation;
	}
	public ArrayList<TCFriendApps> getFriendApps() {
		return friendApps;
	}
	public void setFriendApps(ArrayList<TCFriendApps> friendApps) {
		this.friendApps = friendApps;
	}
	public TCUser getFriend() {
		return friend;
	}
	public void setFriend(TCUser friend) {
		this.friend = friend;
	}
}
