/*
 * Read-only reply record; every value, the time included, is a string that callers convert
 * themselves.
 */
package belrevex.community.model;

/**
 * @描述: 回复实体类
 */
public class TCReplyList {
	private String userId; // 回复者ID
	private String content; // 内容
	private String createTime; // 回复时间, 毫秒
	private String audio; // 语音
	private String image; // 图片名

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAudio() {
		return audio;
	}

	public String getImage() {
		return image;
	}
}
