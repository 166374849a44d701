/*
 * Post record whose counts and times are all kept as strings. Only likeCount has a setter, so a
 * like can update the held post while everything else stays read-only. Serializable with a fixed
 * serialVersionUID.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @描述: 帖子实体类
 */
public class TCPostList implements Serializable {

	private static final long serialVersionUID = 5936206671140740117L;

	private String id; // 帖子ID
	private String userId; // 作者ID
	private String content; // 内容
	private String likeCount; // 赞的数量
	private String zipImage; // 缩略图地址
	private String images; // 图片名, 逗号分隔
	private String image; // 图片地址
	private String createTime; // 发帖时间, 毫秒
	private String clickCount; // 点击数
	private String commentCount; // 回复数
	private String type; // 类型
	private String audio; // 语音

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getLikeCount() {
		return likeCount;
	}

	/**
	 * Takes the new tally as text, e.g. "13" after liking a post that showed "12".
	 */
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getZipImage() {
		return zipImage;
	}

	public String getImages() {
		return images;
	}

	public String getImage() {
		return image;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getClickCount() {
		return clickCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getType() {
		return type;
	}

	public String getAudio() {
		return audio;
	}
}
