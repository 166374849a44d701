// Stand-in of the community server, which can't be had here: friends, private messages and one's own profile.
// Seed sections: "friends" (userId, friendId, special "1"), "messages" (fromId, toId, content, sendTime ms),
// "invitations" (userId, inviteeId) and, for my posts and replies, the forum's "posts" and "replies".
// Lists are paged by PAGE; every route needs the session's user.
//
//   community/friend/getSpecialFriends       -> data {specialFriendList, pageCount}
//   community/friend/getFriends              page -> data {friendList (not special), pageCount, total}
//   community/user/searchFriend              nickname, page -> data {userList (friends whose nickname holds it), pageCount ("0": none)}
//   community/friend/deleteFriend            friendId -> both sides stop being friends
//   community/friend/addSpecialFriend        friendId -> the friend becomes special; deleteSpecialFriend undoes it
//   gus/v2/friend/sendFriendInvitation       inviteeId -> stored (refused for a friend or oneself)
//   community/message/getMessageByFriendId   friendId, page -> data {pageCount, messageList (newest first; type "0"
//                                            sent by me, "1" by the friend; content, sendTime, friendId), userList}
//   community/message/sendMessage            friendId, content -> stored; refused when the receiver is in privacy
//   community/user/changeBackground          backgroundId; changeProfile gender, birthday, place, signature (those sent)
//   community/user/myPostList, myReplyList   page -> data {pageCount, postList (mine / those I replied to, newest
//                                            first), authorList, imagePath, zipImagePath}
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRoutes {
	static final int PAGE = 5;

	interface MyRoute {
		Object handle(Request r, JSONObject me) throws Exception;
	}

	public static void register(StandInServer s) {
		mine(s, "community/friend/getSpecialFriends", (r, me) -> {
			JSONArray list = users(friends(me, "1"));
			return ok(new JSONObject().put("specialFriendList", list).put("pageCount", "1"));
		});
		mine(s, "community/friend/getFriends", (r, me) -> {
			List<JSONObject> all = friends(me, "0");
			return ok(new JSONObject().put("friendList", users(slice(all, r))).put("pageCount", pageCount(all))
					.put("total", String.valueOf(all.size())));
		});
		mine(s, "community/user/searchFriend", (r, me) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject f : friends(me, null))
				if (f.optString("nickname").contains(r.get("nickname"))) found.add(f);
			return ok(new JSONObject().put("userList", users(slice(found, r)))
					.put("pageCount", found.isEmpty() ? "0" : pageCount(found)));
		});
		mine(s, "community/friend/deleteFriend", (r, me) -> {
			JSONArray a = Store.list("friends");
			for (int i = a.length() - 1; i >= 0; i--)
				if (between(a.getJSONObject(i), "userId", "friendId", me.getString("id"), r.get("friendId"))) a.remove(i);
			return ok(new JSONObject());
		});
		mine(s, "community/friend/addSpecialFriend", (r, me) -> special(me, r.get("friendId"), "1"));
		mine(s, "community/friend/deleteSpecialFriend", (r, me) -> special(me, r.get("friendId"), "0"));
		mine(s, "gus/v2/friend/sendFriendInvitation", (r, me) -> {
			String invitee = r.get("inviteeId");
			if (Store.user(invitee) == null || invitee.equals(me.getString("id"))) return fail("用户不存在");
			if (!"0".equals(Store.relation(me.getString("id"), invitee))) return fail("你们已经是好友了");
			Store.list("invitations").put(new JSONObject().put("userId", me.getString("id")).put("inviteeId", invitee));
			return ok(new JSONObject());
		});
		mine(s, "community/message/getMessageByFriendId", (r, me) -> {
			String myId = me.getString("id"), friendId = r.get("friendId");
			JSONObject friend = Store.user(friendId);
			if (friend == null) return fail("用户不存在");
			List<JSONObject> talk = new ArrayList<JSONObject>();
			JSONArray a = Store.list("messages");
			for (int i = a.length() - 1; i >= 0; i--)
				if (between(a.getJSONObject(i), "fromId", "toId", myId, friendId)) talk.add(a.getJSONObject(i));
			talk.sort((x, y) -> Long.compare(y.optLong("sendTime"), x.optLong("sendTime")));
			JSONArray list = new JSONArray();
			for (JSONObject m : slice(talk, r))
				list.put(new JSONObject().put("type", m.getString("fromId").equals(myId) ? "0" : "1").put("content", m.getString("content"))
						.put("sendTime", m.getString("sendTime")).put("friendId", friendId));
			return ok(new JSONObject().put("pageCount", pageCount(talk)).put("messageList", list)
					.put("userList", new JSONArray().put(Store.userJson(friend)).put(Store.userJson(me))));
		});
		mine(s, "community/message/sendMessage", (r, me) -> {
			JSONObject to = Store.user(r.get("friendId"));
			if (to == null) return fail("用户不存在");
			if ("true".equals(to.optString("inPrivacy"))) return fail("对方已设置了免打扰");
			Store.add("messages", new JSONObject().put("fromId", me.getString("id")).put("toId", to.getString("id"))
					.put("content", r.get("content")).put("sendTime", String.valueOf(System.currentTimeMillis())));
			return ok(new JSONObject());
		});
		mine(s, "community/user/changeBackground", (r, me) -> {
			me.put("backgroundImageId", r.get("backgroundId"));
			return ok(new JSONObject().put("user", Store.userJson(me)));
		});
		mine(s, "community/user/changeProfile", (r, me) -> {
			for (String k : new String[] { "gender", "birthday", "place", "signature" })
				if (r.params.containsKey(k)) me.put(k, r.get(k));
			return ok(new JSONObject().put("user", Store.userJson(me)));
		});
		mine(s, "community/user/myPostList", (r, me) -> posts(r, me, "posts", "id", "userId"));
		mine(s, "community/user/myReplyList", (r, me) -> posts(r, me, "replies", "postId", "userId"));
	}

	/** A route for the session's user; without one it refuses. */
	static void mine(StandInServer s, String path, MyRoute route) {
		s.route(path, r -> r.user() == null ? fail("请先登录") : route.handle(r, r.user()));
	}

	/** The user's friends (special "1", plain "0" or, for null, all), as users. */
	static List<JSONObject> friends(JSONObject me, String special) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = Store.list("friends");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.getJSONObject(i);
			if (f.optString("userId").equals(me.getString("id"))
					&& (special == null || special.equals("1".equals(f.optString("special")) ? "1" : "0")))
				l.add(Store.user(f.getString("friendId")));
		}
		return l;
	}

	static JSONObject special(JSONObject me, String friendId, String special) throws JSONException {
		JSONObject f = null;
		JSONArray a = Store.list("friends");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString("userId").equals(me.getString("id")) && a.getJSONObject(i).optString("friendId").equals(friendId))
				f = a.getJSONObject(i);
		if (f == null) return fail("对方还不是你的好友");
		f.put("special", special);
		return ok(new JSONObject());
	}

	/** The page of posts (the user's own, or those of the user's replies) whose ids are under key, newest first. */
	static JSONObject posts(Request r, JSONObject me, String kind, String key, String owner) throws JSONException {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		JSONArray a = Store.list(kind);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i), post = Store.find("posts", "id", o.optString(key));
			if (o.optString(owner).equals(me.getString("id")) && post != null && !posts.contains(post)) posts.add(post);
		}
		posts.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
		JSONArray list = new JSONArray(), authors = new JSONArray();
		List<String> authorIds = new ArrayList<String>();
		for (JSONObject p : slice(posts, r)) {
			list.put(ForumRoutes.postJson(p));
			if (!authorIds.contains(p.getString("userId"))) {
				authorIds.add(p.getString("userId"));
				authors.put(Store.userJson(Store.user(p.getString("userId"))));
			}
		}
		return ok(new JSONObject().put("pageCount", pageCount(posts)).put("postList", list).put("authorList", authors)
				.put("imagePath", Store.FILES).put("zipImagePath", Store.FILES));
	}

	/** Whether o goes from a to b or from b to a under the two keys. */
	static boolean between(JSONObject o, String from, String to, String a, String b) {
		return o.optString(from).equals(a) && o.optString(to).equals(b) || o.optString(from).equals(b) && o.optString(to).equals(a);
	}

	static JSONArray users(List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject u : l) a.put(Store.userJson(u));
		return a;
	}

	static List<JSONObject> slice(List<JSONObject> l, Request r) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.get("page")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		return l.subList(Math.min(l.size(), (page - 1) * PAGE), Math.min(l.size(), page * PAGE));
	}

	static String pageCount(List<JSONObject> l) {
		return String.valueOf(Math.max(1, (l.size() + PAGE - 1) / PAGE));
	}
}
