/*
 * Wraps the daily gift bag list, each element a TCGiftList.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCGiftArea {
	private ArrayList<TCGiftList> dailyGiftBags;

	public ArrayList<TCGiftList> getDailyGiftBags() {
		return dailyGiftBags;
	}

	public void setDailyGiftBags(ArrayList<TCGiftList> dailyGiftBags) {
		this.dailyGiftBags = dailyGiftBags;
	}
	
	
}
