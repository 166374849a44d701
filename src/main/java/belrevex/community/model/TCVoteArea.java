/*
 * Groups one vote's page data with plain accessors and no logic: a page count, a resource URL, the
 * option list, a canVote value and the TCVote itself.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCVoteArea {
	private String pageCount;
	private String resourceUrl;
	private ArrayList<TCVoteOptions> options;
	/**
	 * A String rather than a boolean, so callers compare its text; null means it was never set.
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
