/*
 * One gift-pack prize as name, count and icon strings, read through getters only. The fixed
 * serialVersionUID keeps Bundle round trips matching this class.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @描述: 礼包奖品
 *
 * Serializable because the TCGiftList holding it goes into a Bundle.
 */
public class TCGiftListIcon implements Serializable {

	private static final long serialVersionUID = -6052735409131186932L;

	private String name;
	private String num; // 数量
	private String imageUrl; // 图标

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
