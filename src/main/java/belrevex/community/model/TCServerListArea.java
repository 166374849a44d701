/*
 * Wraps a list of TCServerList entries and stores the caller's list reference as given.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCServerListArea {
	private ArrayList<TCServerList> serverList;

	public ArrayList<TCServerList> getServerList() {
		return serverList;
	}

	public void setServerList(ArrayList<TCServerList> serverList) {
		this.serverList = serverList;
	}

}
