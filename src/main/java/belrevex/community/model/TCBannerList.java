/*
 * Read-only banner record; the getters return the strings unchanged.
 */
package belrevex.community.model;

/**
 * @描述: 广告条
 */
public class TCBannerList {
	private String image; // 图片, 相对resourceUrl
	private String appId; // 游戏ID

	public String getImage() {
		return image;
	}

	public String getAppId() {
		return appId;
	}
}
