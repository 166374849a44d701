/*
 * Private message record; type and sendTime stay strings, so callers compare type with "0" or "1"
 * and parse the milliseconds themselves.
 */
package belrevex.community.model;

/**
 * @描述: 私信
 */
public class TCMessage {
	private String type; // 0 我发的, 1 对方发的
	private String content;
	private String sendTime; // 发送时间, 毫秒
	private String friendId; // 对方ID

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getFriendId() {
		return friendId;
	}
}
