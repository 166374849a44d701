package belrevex.community.util;

/** 表情第二页的名字（位置 6 是删除键） */
public class Face2 {
	/**
	 * Filled once from TextUtil.facePage on first use of the class.
	 */
	public static String[] faceNames = TextUtil.facePage(27, 27);
}
