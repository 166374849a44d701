/*
 * Holds a single name with no setter, so it is filled by reflection only.
 */
package belrevex.community.model;

/**
 * @描述: 服务器
 */
public class TCFuwuqis {
	
	
	private String name;

	public String getName() {
		return name;
	}
}
