/*
 * One vote option whose count can change, so a cast vote can raise the shown tally locally.
 * Serializable with a fixed serialVersionUID.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @描述: 投票选项
 */
public class TCVoteOptions implements Serializable {

	private static final long serialVersionUID = -1484321062701003550L;

	private String id;
	private String name;
	private String count; // 票数
	private String image; // 图片, 相对resourceUrl

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	/**
	 * Takes the full new tally as text, e.g. "8" after one vote on "7".
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public String getImage() {
		return image;
	}
}
