/*
 * Empty marker type; the fixed serialVersionUID keeps saved user files reading back into this
 * class.
 */
package belrevex.community.model;

import java.io.Serializable;

/**
 * @描述: 区
 *
 * Element of TCGameArea.areaList and TCLoginUserInfo.areaList. No caller reads a member, so it
 * holds none and the parser skips the keys of each entry. Serializable because TCLoginUserInfo
 * is written to a file.
 */
public class TCAreaList implements Serializable {

	private static final long serialVersionUID = 7913117903395272314L;
}
