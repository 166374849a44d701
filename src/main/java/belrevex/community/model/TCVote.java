/*
 * Read-only vote header; status, type and optionType are plain strings that callers compare.
 */
package belrevex.community.model;

/**
 * @描述: 投票实体类
 */
public class TCVote {
	private String status; // 状态
	private String type; // 投票类型
	private String optionType; // 单选/多选
	private String title; // 标题

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getOptionType() {
		return optionType;
	}

	public String getTitle() {
		return title;
	}
}
