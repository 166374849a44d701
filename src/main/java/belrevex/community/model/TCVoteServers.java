/*
 * Server choice in a vote: an id and a display name, both strings.
 */
package belrevex.community.model;

/**
 * @描述: 投票服务器
 */
public class TCVoteServers {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
