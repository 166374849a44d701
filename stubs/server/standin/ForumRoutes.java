// Stand-in of the community server, which can't be had here: the forum. Seed sections: "forums" (id, name, imageUrl),
// "attentions" (userId likes forumId), "posts" (forumId, userId, title, content, type "normal"/"essential",
// strategyType, top "1", images "a.png,b.png", audio (a file name), vote {status, type, optionType, title}, counts,
// createTime ms) and "replies" (postId, userId, content, audio, image, createTime). Images are file names under
// files/; a voice URL is on a host without '-', because the app reads the length from the URL's third '-' part.
//
//   community/forum/postList          forumId, areaId ("1" all but posts of area "4" (strategy guides), with topList;
//                                     "4" essential), strategyType, page
//                                     -> data {pageCount, imagePath, zipImagePath, topList, postList, authorList}
//   community/forum/searchPost        the same (top posts included) + title (matched in title and content) ->
//                                     the matching posts of that area and category, with the area's topList as
//                                     above (the app shows no top rows in a search); refused when nothing matches
//   community/forum/getPost           postId, page -> data {pageCount, imagePath, zipImagePath, post, replyList,
//                                     authorList (one per reply author), user, vote}; page 1 counts a click
//   community/user/reply              sessionId, postId, content, audio, image -> stored, commentCount + 1
//   community/user/like               sessionId, postId -> likeCount + 1
//   community/attention/findAttentions type "1" forums the user (friendUserId, else the session's) likes, "0" the
//                                     others -> data {resourceUrl, forumList [{id, name, attentionCount, imageUrl}]}
// Admin route, used by tests only:
//   standin/scoreLevel?email=X&level=N  sets the user's level (faces in replies need 8)
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumRoutes {
	static final int PAGE = 10;
	static final String AUDIO = "http://localhost/files/";

	public static void register(StandInServer s) {
		s.route("community/forum/postList", r -> list(r, null));
		s.route("community/forum/searchPost", r -> list(r, r.get("title")));
		s.route("community/forum/getPost", r -> {
			JSONObject post = Store.find("posts", "id", r.get("postId"));
			if (post == null) return fail("帖子不存在");
			if (page(r) == 1) add(post, "clickCount");
			List<JSONObject> replies = select("replies", o -> o.optString("postId").equals(post.getString("id")));
			replies.sort(Comparator.comparing(o -> o.optLong("createTime")));
			JSONArray replyList = new JSONArray();
			Map<String, JSONObject> authors = new LinkedHashMap<String, JSONObject>();
			for (JSONObject o : slice(replies, page(r))) {
				replyList.put(new JSONObject().put("userId", o.getString("userId")).put("content", o.optString("content"))
						.put("createTime", o.getString("createTime")).put("audio", audio(o)).put("image", o.opt("image")));
				author(authors, o.getString("userId"));
			}
			JSONObject user = Store.userJson(Store.user(post.getString("userId")));
			return ok(paths(new JSONObject()).put("pageCount", pageCount(replies)).put("post", postJson(post))
					.put("replyList", replyList).put("authorList", new JSONArray(authors.values())).put("user", user)
					.putOpt("vote", post.optJSONObject("vote")));
		});
		s.route("community/user/reply", r -> {
			JSONObject u = r.user(), post = Store.find("posts", "id", r.get("postId"));
			if (u == null) return fail("请先登录");
			if (post == null) return fail("帖子不存在");
			Store.add("replies", new JSONObject().put("postId", post.getString("id")).put("userId", u.getString("id"))
					.put("content", r.get("content")).putOpt("audio", nonEmpty(r.get("audio"))).putOpt("image", nonEmpty(r.get("image")))
					.put("createTime", String.valueOf(System.currentTimeMillis())));
			add(post, "commentCount");
			return ok(new JSONObject());
		});
		s.route("community/user/like", r -> {
			JSONObject post = Store.find("posts", "id", r.get("postId"));
			if (r.user() == null) return fail("请先登录");
			if (post == null) return fail("帖子不存在");
			return ok(new JSONObject().put("likeCount", add(post, "likeCount")));
		});
		s.route("standin/scoreLevel", r -> ok(Store.userByEmail(r.get("email")).put("scoreLevel", r.get("level"))));
		s.route("community/attention/findAttentions", r -> {
			String userId = r.get("friendUserId");
			if (userId.isEmpty() && r.user() != null) userId = r.user().getString("id");
			JSONArray forums = Store.list("forums"), list = new JSONArray();
			for (int i = 0; i < forums.length(); i++) {
				JSONObject f = forums.getJSONObject(i);
				if (likes(userId, f.getString("id")) == "1".equals(r.get("type")))
					list.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name"))
							.put("attentionCount", String.valueOf(select("attentions", a -> a.optString("forumId").equals(f.optString("id"))).size()))
							.put("imageUrl", f.getString("imageUrl")));
			}
			return ok(new JSONObject().put("resourceUrl", Store.FILES).put("forumList", list));
		});
	}

	/** One page of a forum's posts, newest first: the plain list (area "1", top posts apart), essential ones (area "4") or a search. */
	static JSONObject list(Request r, String title) throws JSONException {
		String area = r.get("areaId"), type = r.get("strategyType");
		List<JSONObject> posts = select("posts", p -> p.optString("forumId").equals(r.get("forumId"))
				&& (title == null || (p.optString("title") + p.optString("content")).contains(title))
				&& ("4".equals(area) ? "essential".equals(p.optString("type")) && (type.isEmpty() || type.equals(p.optString("strategyType")))
				: (title != null || !"1".equals(p.optString("top"))) && !"4".equals(p.optString("areaId"))));
		posts.sort(Comparator.comparing((JSONObject p) -> p.optLong("createTime")).reversed());
		if (title != null && posts.isEmpty()) return fail("没有找到结果");
		List<JSONObject> top = "1".equals(area)
				? select("posts", p -> p.optString("forumId").equals(r.get("forumId")) && "1".equals(p.optString("top"))) : new ArrayList<JSONObject>();
		JSONArray postList = new JSONArray(), topList = new JSONArray();
		Map<String, JSONObject> authors = new LinkedHashMap<String, JSONObject>();
		for (JSONObject p : top) topList.put(postJson(p));
		for (JSONObject p : slice(posts, page(r))) postList.put(postJson(p));
		for (JSONArray a : new JSONArray[] { topList, postList })
			for (int i = 0; i < a.length(); i++) author(authors, a.getJSONObject(i).getString("userId"));
		return ok(paths(new JSONObject()).put("pageCount", pageCount(posts)).put("topList", topList).put("postList", postList)
				.put("authorList", new JSONArray(authors.values())));
	}

	/** A post as the app reads it (TCPostList); what it lacks is null, as the app tests for "null". */
	static JSONObject postJson(JSONObject p) throws JSONException {
		String images = p.optString("images", null);
		Object first = images == null ? JSONObject.NULL : Store.FILES + images.split(",")[0];
		JSONObject o = new JSONObject().put("images", images == null ? JSONObject.NULL : images).put("image", first)
				.put("zipImage", first).put("audio", audio(p)).put("type", p.optString("type", "normal"));
		for (String k : new String[] { "id", "userId", "content", "createTime" }) o.put(k, p.getString(k));
		for (String k : new String[] { "likeCount", "clickCount", "commentCount" }) o.put(k, p.optString(k, "0"));
		return o;
	}

	private static Object audio(JSONObject o) {
		return o.has("audio") ? AUDIO + o.optString("audio") : JSONObject.NULL;
	}

	private static String nonEmpty(String s) {
		return s.isEmpty() ? null : s;
	}

	private static void author(Map<String, JSONObject> authors, String id) throws JSONException {
		JSONObject u = Store.user(id);
		if (u != null) authors.put(id, Store.userJson(u));
	}

	private static JSONObject paths(JSONObject data) throws JSONException {
		return data.put("imagePath", Store.FILES).put("zipImagePath", Store.FILES);
	}

	/** Adds one to a count of the object and returns the new count. */
	private static String add(JSONObject o, String count) throws JSONException {
		o.put(count, String.valueOf(o.optInt(count) + 1));
		return o.getString(count);
	}

	private static boolean likes(String userId, String forumId) throws JSONException {
		return !select("attentions", a -> a.optString("userId").equals(userId) && a.optString("forumId").equals(forumId)).isEmpty();
	}

	private interface Test {
		boolean test(JSONObject o) throws JSONException;
	}

	private static List<JSONObject> select(String kind, Test t) throws JSONException {
		JSONArray a = Store.list(kind);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			if (t.test(a.getJSONObject(i))) l.add(a.getJSONObject(i));
		return l;
	}

	private static int page(Request r) {
		try {
			return Math.max(1, Integer.parseInt(r.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static List<JSONObject> slice(List<JSONObject> l, int page) {
		return l.subList(Math.min(l.size(), (page - 1) * PAGE), Math.min(l.size(), page * PAGE));
	}

	private static String pageCount(List<JSONObject> l) {
		return String.valueOf(Math.max(1, (l.size() + PAGE - 1) / PAGE));
	}
}
