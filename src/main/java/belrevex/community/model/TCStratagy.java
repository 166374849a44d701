/*
 * Read-only strategy category: id, display name and icon address, all as strings.
 */
package belrevex.community.model;

/**
 * @描述: 攻略类型
 */
public class TCStratagy {
	private String id;
	private String name;
	private String imageUrl; // 图标

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
