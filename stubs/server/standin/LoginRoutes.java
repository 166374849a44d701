// Stand-in of the community server, which can't be had here: sign-in, registration, platform sign-in, head image,
// password reset, the game's servers (seed section "shenquServers"). A sign-in answers the new session at the top
// level ("sessionId"), as the app reads it.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRoutes {
	public static void register(StandInServer s) {
		s.route("gus/v2/user/login", r -> signIn(r.get("loginForm.email"), r.get("loginForm.password")));
		s.route("community/user/shenquLogin", r -> signIn(r.get("email"), Store.md5(r.get("password"))));
		s.route("gus/v2/user/loginByPlatform", r -> {
			JSONObject u = null;
			JSONArray users = Store.list("users");
			for (int i = 0; i < users.length() && u == null; i++) {
				JSONObject o = users.getJSONObject(i);
				if (o.optString("platformId").equals(r.get("platformId"))
						&& o.optString("platformType").equals(r.get("platformType"))) u = o;
			}
			if (u == null)
				u = Store.addUser(new JSONObject().put("platformId", r.get("platformId"))
						.put("platformType", r.get("platformType")).put("nickname", r.get("nickname")).put("email", ""));
			return session(u);
		});
		s.route("community/user/login", r -> {
			JSONObject u = r.user();
			if (u == null) return fail("请先登录");
			JSONObject paths = new JSONObject();
			for (String k : new String[] { "imagePath", "postAudioPath", "postImagePath", "postImageThumbnailPath", "userHeadImagePath" })
				paths.put(k, Store.FILES);
			return ok(new JSONObject().put("user", Store.userJson(u)).put("systemPath", paths).put("areaList", new JSONArray()));
		});
		s.route("gus/v2/user/registerUser", r -> {
			if (Store.userByEmail(r.get("user.email")) != null) return fail("该邮箱已被注册");
			JSONObject u = Store.addUser(new JSONObject().put("email", r.get("user.email")).put("password", r.get("user.password"))
					.put("nickname", r.get("user.nickname")).put("gender", "1".equals(r.get("user.sex")) ? "1" : "0"));
			return ok(new JSONObject().put("userId", u.getString("id")));
		});
		s.route("community/user/changeHeadImage", r -> {
			JSONObject u = r.user();
			if (u == null) return fail("请先登录");
			u.put("headImage", Store.FILES + r.get("headImage"));
			return ok(new JSONObject().put("headImage", u.getString("headImage")));
		});
		s.route("community/user/shenquServerList", r -> ok(new JSONObject().put("fuwuqis", Store.list("shenquServers"))));
		s.route("gus/v2/user/resetPasswordRequest", r ->
				Store.userByEmail(r.get("email").trim()) == null ? fail("用户不存在") : ok(new JSONObject()));
	}

	/** Checks the email and the MD5 password; answers a new session at the top level. */
	static JSONObject signIn(String email, String md5) throws Exception {
		JSONObject u = Store.userByEmail(email.trim());
		if (u == null || !u.has("password")) return fail("用户不存在"); // platform users have no password
		if (!u.optString("password").equalsIgnoreCase(md5)) return fail("密码错误");
		return session(u);
	}

	static JSONObject session(JSONObject u) throws Exception {
		String id = Store.login(u);
		return ok(new JSONObject().put("sessionId", id)).put("sessionId", id);
	}
}
