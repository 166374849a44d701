/*
 * Holds a list of TCStratagy entries in the field strategyTypeList; the setter keeps the caller's
 * list reference without copying it.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCStratagyArea {
	private ArrayList<TCStratagy> strategyTypeList;

	public ArrayList<TCStratagy> getStrategyTypeList() {
		return strategyTypeList;
	}

	public void setStrategyTypeList(ArrayList<TCStratagy> strategyTypeList) {
		this.strategyTypeList = strategyTypeList;
	}
}
