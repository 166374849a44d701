/*
 * One followed forum held as strings, count included, with getters only. Serializable with a fixed
 * serialVersionUID.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @描述: 关注的论坛
 */
public class TCAttention implements Serializable {

	private static final long serialVersionUID = -7203152203812815011L;

	private String id;
	private String name;
	private String attentionCount; // 关注数
	private String imageUrl; // 图标, 相对resourceUrl

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A string, so callers convert it before doing arithmetic.
	 */
	public String getAttentionCount() {
		return attentionCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
