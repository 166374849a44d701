/*
 * Wraps a list of TCFuwuqis. It has only a getter, so only reflection can fill it.
 */
package belrevex.community.model;

import java.util.ArrayList;

/**
 * @描述: 服务器实体类
 */
public class TCFuwuqiArea {
	private ArrayList<TCFuwuqis> fuwuqis;
	
	
	public ArrayList<TCFuwuqis> getFuwuqis() {
		return fuwuqis;
	}
}
