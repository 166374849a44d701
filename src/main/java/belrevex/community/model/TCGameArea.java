/*
 * Groups the area, banner and game lists with a resource URL string. The list element types come
 * from the generic arguments that the reflective parser reads.
 */
package belrevex.community.model;

import java.util.ArrayList;

/**
 * @Description:游戏实体类
 */
public class TCGameArea {
	private ArrayList<TCAreaList> areaList;
	private ArrayList<TCBannerList> bannerList;
	private ArrayList<TCGameList> gameList;
	/**
	 * Stored as given; nothing here joins it with other paths.
	 */
	private String resourceUrl;
	public ArrayList<TCAreaList> getAreaList() {
		return areaList;
	}
	public void setAreaList(ArrayList<TCAreaList> areaList) {
		this.areaList = areaList;
	}
	public ArrayList<TCBannerList> getBannerList() {
		return bannerList;
	}
	public void setBannerList(ArrayList<TCBannerList> bannerList) {
		this.bannerList = bannerList;
	}
	public ArrayList<TCGameList> getGameList() {
		return gameList;
	}
	public void setGameList(ArrayList<TCGameList> gameList) {
		this.gameList = gameList;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
	
	
	
}
