/*
 * Carries only appName from a version-check reply.
 */
package belrevex.community.model;

/**
 * @描述: 版本检查的结果
 */
public class TCVersionJson {
	private String appName;

	public String getAppName() {
		return appName;
	}
}
