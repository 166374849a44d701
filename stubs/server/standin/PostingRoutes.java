// Stand-in of the community server, which can't be had here: posting a topic. The post goes into seed section "posts"
// in the shape ForumRoutes lists (forumId, areaId, userId, title, content, images "a.jpg,b.jpg", audio, counts,
// createTime), so a new topic heads its forum's list. Pictures and voice are uploaded first (community/upload/…).
//
//   community/user/post          sessionId, forumId, areaId, isFaq, title, content, image (upload names, comma-joined),
//                                audio (the voice upload's name) -> data {postId}
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONObject;

public class PostingRoutes {
	public static void register(StandInServer s) {
		s.route("community/user/post", r -> {
			JSONObject u = r.user();
			if (u == null) return fail("请先登录");
			if (Store.find("forums", "id", r.get("forumId")) == null) return fail("版块不存在");
			if (r.get("content").trim().isEmpty()) return fail("请输入内容");
			JSONObject post = Store.add("posts", new JSONObject().put("forumId", r.get("forumId")).put("areaId", r.get("areaId"))
					.put("userId", u.getString("id")).put("title", r.get("title")).put("content", r.get("content")).put("likeCount", "0")
					.put("clickCount", "0").put("commentCount", "0").put("createTime", String.valueOf(System.currentTimeMillis())));
			for (String k : new String[] { "image", "audio" })
				if (!r.get(k).isEmpty()) post.put(k.equals("image") ? "images" : k, r.get(k));
			return ok(new JSONObject().put("postId", post.getString("id")));
		});
	}
}
