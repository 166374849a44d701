// Stand-in of the community server, which can't be had here: the votes of posts. A vote's head {status "0" running /
// "2" ended, type "0" text / "1" image, optionType "0" one choice / "1" several, title} is the post's "vote" (section
// "posts"); seed section "votes" holds per postId its "servers" [{id, name}] (image votes) and "options" [{id, name,
// count, image, serverId, voters [userId]}] (an option may come without a name). canVote is "0" when the vote has
// ended or the user already voted.
//
//   community/forum/getOptions   postId, serverId ("0" all), page, userId -> data {resourceUrl, canVote, pageCount,
//                                vote, options [{id, name, count, image}]}
//   community/forum/getSevers    postId, userId -> the same for the first server (page 1) + servers [{id, name}]
//   community/user/votePost      sessionId, postId, optionIds "7,9" -> counts + 1; refused when ended, already voted,
//                                several ids for a one-choice vote, or an option not of the post
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotesRoutes {
	static final int PAGE = 6;

	public static void register(StandInServer s) {
		s.route("community/forum/getOptions", r -> {
			JSONObject votes = votes(r.get("postId"));
			if (votes == null) return fail("投票不存在");
			return ok(page(r, votes, r.get("serverId")));
		});
		s.route("community/forum/getSevers", r -> {
			JSONObject votes = votes(r.get("postId"));
			if (votes == null) return fail("投票不存在");
			JSONArray servers = votes.optJSONArray("servers");
			if (servers == null) servers = new JSONArray();
			String first = servers.length() == 0 ? "0" : servers.getJSONObject(0).getString("id");
			return ok(page(r, votes, first).put("servers", servers));
		});
		s.route("community/user/votePost", r -> {
			JSONObject u = r.user(), votes = votes(r.get("postId"));
			if (u == null) return fail("请先登录");
			if (votes == null) return fail("投票不存在");
			JSONObject vote = head(votes);
			if ("2".equals(vote.optString("status"))) return fail("投票已结束");
			if (voted(votes, u.getString("id"))) return fail("您已经投过票了");
			List<String> ids = Arrays.asList(r.get("optionIds").split(","));
			if ("0".equals(vote.optString("optionType")) && ids.size() > 1) return fail("只能选择一项");
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (JSONObject o : options(votes, "0"))
				if (ids.contains(o.getString("id"))) chosen.add(o);
			if (chosen.size() != ids.size()) return fail("请选择投票选项");
			for (JSONObject o : chosen) {
				o.put("count", String.valueOf(o.optInt("count") + 1));
				o.getJSONArray("voters").put(u.getString("id"));
			}
			return ok(new JSONObject());
		});
	}

	/** The "votes" entry of a post that carries a vote, or null. */
	private static JSONObject votes(String postId) throws JSONException {
		JSONObject post = Store.find("posts", "id", postId);
		return post == null || !post.has("vote") ? null : Store.find("votes", "postId", postId);
	}

	private static JSONObject head(JSONObject votes) throws JSONException {
		return Store.find("posts", "id", votes.getString("postId")).getJSONObject("vote");
	}

	/** One page of the options of a server ("0" all) with what every vote screen reads. */
	private static JSONObject page(Request r, JSONObject votes, String serverId) throws JSONException {
		List<JSONObject> all = options(votes, serverId);
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.get("page")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONArray options = new JSONArray();
		for (JSONObject o : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE)))
			options.put(new JSONObject().put("id", o.getString("id")).putOpt("name", o.opt("name"))
					.put("count", o.optString("count", "0")).put("image", o.optString("image")));
		JSONObject vote = head(votes);
		boolean canVote = !"2".equals(vote.optString("status")) && !voted(votes, r.get("userId"));
		return new JSONObject().put("resourceUrl", Store.FILES).put("canVote", canVote ? "1" : "0")
				.put("pageCount", String.valueOf(Math.max(1, (all.size() + PAGE - 1) / PAGE))).put("vote", vote).put("options", options);
	}

	private static List<JSONObject> options(JSONObject votes, String serverId) throws JSONException {
		JSONArray a = votes.getJSONArray("options");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (!o.has("voters")) o.put("voters", new JSONArray());
			if ("0".equals(serverId) || serverId.isEmpty() || serverId.equals(o.optString("serverId"))) l.add(o);
		}
		return l;
	}

	private static boolean voted(JSONObject votes, String userId) throws JSONException {
		for (JSONObject o : options(votes, "0")) {
			JSONArray voters = o.getJSONArray("voters");
			for (int i = 0; i < voters.length(); i++)
				if (voters.getString(i).equals(userId)) return true;
		}
		return false;
	}
}
