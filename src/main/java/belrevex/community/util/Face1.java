package belrevex.community.util;

/** 表情第一页的名字（位置 6 是删除键） */
public class Face1 {
	/**
	 * Built once by TextUtil.facePage when the class is first used.
	 */
	public static String[] faceNames = TextUtil.facePage(0, 27);
}
