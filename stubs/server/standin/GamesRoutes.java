// Stand-in of the community server, which can't be had here: strategy categories, the game list with its banners, and
// the daily gift bags. Seed sections: "strategyTypes", "games" (resourceUrl, bannerList, gameList), "giftBags" (each
// with "day", its offset from today, four awards and the codes it hands out). A user gets one code a day; asking again
// that day gives the kept code ("giftPicks" holds userId, day, giftId, code). The strategy guides themselves are posts
// of area 4 with a strategyType, listed by community/forum/postList. Under maintenance (standin/version) the game
// list is refused; standin/awards?bag=ID&count=N keeps a bag's first N awards.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.time.LocalDate;
import java.time.ZoneId;
import org.json.JSONArray;
import org.json.JSONObject;

public class GamesRoutes {
	public static void register(StandInServer s) {
		s.route("community/forum/findStrategyTypeList", r -> ok(new JSONObject().put("strategyTypeList", Store.list("strategyTypes"))));
		s.route("community/conf/gameListAndroid", r -> {
			JSONObject v = Store.data.getJSONObject("version");
			if (v.has("maintenance")) return fail(v.getString("maintenance")); // under maintenance, as the version check
			return ok(Store.data.getJSONObject("games").put("areaList", new JSONArray()));
		});
		s.route("DivineComedy.1.13.apk", r -> Store.files.get("DivineComedy.1.13.apk"));
		s.route("community/activity/findDailyGiftBagList", r -> {
			JSONArray bags = new JSONArray(), seed = Store.list("giftBags");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject b = seed.getJSONObject(i);
				int day = b.getInt("day");
				String status = day > 0 ? "future" : pick(r.get("userId"), day) != null ? "picked" : day < 0 ? "past" : "today";
				bags.put(new JSONObject().put("id", b.getString("id")).put("forumId", r.get("forumId")).put("giftStatus", status)
						.put("lifeCircle", String.valueOf(LocalDate.now().plusDays(day).atTime(12, 0).atZone(ZoneId.systemDefault())
								.toInstant().toEpochMilli()))
						.put("awardList", b.getJSONArray("awardList")));
			}
			return ok(new JSONObject().put("dailyGiftBags", bags));
		});
		s.route("community/activity/pickDailyGift", r -> {
			JSONObject u = r.user(), bag = Store.find("giftBags", "id", r.get("giftId"));
			if (u == null) return fail("请先登录");
			if (bag == null || bag.getInt("day") != 0) return fail("这个礼包现在不能领取");
			JSONObject kept = pick(u.getString("id"), 0);
			if (kept == null) {
				JSONArray codes = bag.getJSONArray("codes");
				if (codes.length() == 0) return fail("礼包已经领完了");
				kept = new JSONObject().put("userId", u.getString("id")).put("day", LocalDate.now().toString())
						.put("giftId", bag.getString("id")).put("code", codes.remove(0));
				Store.list("giftPicks").put(kept);
			}
			return ok(new JSONObject().put("cdkey", new JSONObject().put("code", kept.getString("code"))));
		});
		s.route("standin/awards", r -> { // keeps the first `count` awards of bag `bag`
			JSONArray awards = Store.find("giftBags", "id", r.get("bag")).getJSONArray("awardList");
			while (awards.length() > Integer.parseInt(r.get("count"))) awards.remove(awards.length() - 1);
			return ok(awards);
		});
	}

	/** What the user picked on the day (offset from today), or null. */
	private static JSONObject pick(String userId, int day) throws Exception {
		JSONArray picks = Store.list("giftPicks");
		String date = LocalDate.now().plusDays(day).toString();
		for (int i = 0; i < picks.length(); i++) {
			JSONObject p = picks.getJSONObject(i);
			if (p.getString("userId").equals(userId) && p.getString("day").equals(date)) return p;
		}
		return null;
	}
}
