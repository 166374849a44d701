package belrevex.community.util;

/** 表情第三页的名字（位置 6 是删除键） */
public class Face3 {
	/**
	 * Static array computed once by TextUtil.facePage at class load.
	 */
	public static String[] faceNames = TextUtil.facePage(54, 15);
}
