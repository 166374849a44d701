// Stand-in of the community server, which can't be had here: the signed-in user's settings.
//   gus/v2/user/changePassword   sessionId, oldPassword, newPassword (MD5) -> ok; a wrong old password: "原密码不正确"
//   community/user/changeSkin    sessionId, skinId -> ok; the user's skinId (the app checks the level itself)
//   community/user/setPrivacy    sessionId, isInPrivacy "true"/"false" -> ok; the user's inPrivacy
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONObject;

public class SettingsRoutes {
	public static void register(StandInServer s) {
		s.route("gus/v2/user/changePassword", r -> {
			JSONObject u = r.user();
			if (u == null) return fail("请先登录");
			if (!u.optString("password").equalsIgnoreCase(r.get("oldPassword"))) return fail("原密码不正确");
			return set(r, "password", r.get("newPassword"));
		});
		s.route("community/user/changeSkin", r -> set(r, "skinId", r.get("skinId")));
		s.route("community/user/setPrivacy", r -> set(r, "inPrivacy", r.get("isInPrivacy")));
	}

	/** Stores the value under the key on the session's user. */
	private static JSONObject set(Request r, String key, String value) throws Exception {
		JSONObject u = r.user();
		if (u == null) return fail("请先登录");
		u.put(key, value);
		return ok(new JSONObject());
	}
}
