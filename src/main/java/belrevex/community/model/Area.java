/*
 * Holds one AB in listss, exposed through getAb/setAb, plus a list of AB.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class Area {
	private ArrayList<AB> mymylist;
	private AB listss;
	public AB getAb() {
		return listss;
	}

	public void setAb(AB ab) {
		this.listss = ab;
	}

	public ArrayList<AB> getMymylist() {
		return mymylist;
	}

	public void setMymylist(ArrayList<AB> list) {
		this.mymylist = list;
	}

}
