/*
 * Holds the same vote page data as TCVoteArea plus a list of TCVoteServers, with plain accessors
 * and no logic.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCVoteServerArea {
	private String pageCount;
	private String resourceUrl;
	private ArrayList<TCVoteOptions> options;
	/**
	 * Set separately from options; nothing here checks that the two lists match in size or order.
	 */
	private ArrayList<TCVoteServers> servers;
	/**
	 * A text value, not a boolean: compare its string content and treat null as unset.
	 */
	private String canVote;
	private TCVote vote;

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public ArrayList<TCVoteOptions> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<TCVoteOptions> options) {
		this.options = options;
	}

	public ArrayList<TCVoteServers> getServers() {
		return servers;
	}

	public void setServers(ArrayList<TCVoteServers> servers) {
		this.servers = servers;
	}

	public String getCanVote() {
		return canVote;
	}

	public void setCanVote(String canVote) {
		this.canVote = canVote;
	}

	public TCVote getVote() {
		return vote;
	}

	public void setVote(TCVote vote) {
		this.vote = vote;
	}
}
