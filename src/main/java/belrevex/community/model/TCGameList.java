/*
 * Serializable game entry whose fields are all Strings: ids, names, icon and image paths, summary,
 * rating, per-device download and run URLs, and area. The parser therefore stores each JSON scalar
 * as text, leaving numeric handling to callers. No serialVersionUID is declared, so Java computes
 * one from the class shape. Adding or removing a field changes that value, and instances
 * serialized before the change then fail to deserialize.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @Description:游戏詳情实体类
 */
public class TCGameList implements Serializable {
	/**
	 * A single String kept as received; nothing here splits it.
	 */
	private String forumIds;
	private String name;
	private String id;
	private String icon;
	private String smallIcon;
	private String appId;
	private String greyIcon;
	/**
	 * Text, not a number; parsing it is up to the reader.
	 */
	private String star;
	private String previewImage;
	private String summary;
	/**
	 * Download and run URLs are held separately for each device type and are only stored here.
	 */
	private String iphoneDownloadUrl;
	private String ipadDownloadUrl;
	private String iphoneRunUrl;
	private String ipadRunUrl;
	private String area;
	public String getForumIds() {
		return forumIds;
	}
	public void setForumIds(String forumIds) {
		this.forumIds = forumIds;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSmallIcon() {
		return smallIcon;
	}
	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getGreyIcon() {
		return greyIcon;
	}
	public void setGreyIcon(String greyIcon) {
		this.greyIcon = greyIcon;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getPreviewImage() {
		return previewImage;
	}
	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getIphoneDownloadUrl() {
		return iphoneDownloadUrl;
	}
	public void setIphoneDownloadUrl(String iphoneDownloadUrl) {
		this.iphoneDownloadUrl = iphoneDownloadUrl;
	}
	public String getIpadDownloadUrl() {
		return ipadDownloadUrl;
	}
	public void setIpadDownloadUrl(String ipadDownloadUrl) {
		this.ipadDownloadUrl = ipadDownloadUrl;
	}
	public String getIphoneRunUrl() {
		return iphoneRunUrl;
	}
	public void setIphoneRunUrl(String iphoneRunUrl) {
		this.iphoneRunUrl = iphoneRunUrl;
	}
	public String getIpadRunUrl() {
		return ipadRunUrl;
	}
	public void setIpadRunUrl(String ipadRunUrl) {
		this.ipadRunUrl = ipadRunUrl;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	
	
}
