// Stand-in of the community server, which can't be had here: version check, files (download, upload, serving),
// another user's info, and the admin routes tests use (standin/version?latest=X&minimum=Y&maintenance=T, standin/reset).
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreRoutes {
	public static void register(StandInServer s) {
		s.route("version", r -> {
			JSONObject v = Store.data.getJSONObject("version");
			if (v.has("maintenance")) return fail(v.getString("maintenance"));
			String client = r.get("version"), latest = v.getString("latest");
			String code = compare(client, latest) >= 0 ? "1" : compare(client, v.getString("minimum")) >= 0 ? "3" : "4";
			return new JSONObject().put("status", 1).put("code", 1000).put("appName", v.getString("appName"))
					.put("versionId", latest).put("updateCode", code).put("gusApiUrl", v.getString("gusApiUrl"))
					.put("updateUrl", "http://download.example/download/" + v.getString("file"));
		});
		s.route("download/", r -> Store.files.get(r.rest));
		s.route("files/", r -> Store.files.get(r.rest));
		StandInServer.Route upload = r -> {
			Request.Upload f = r.file();
			if (f == null) return fail("没有上传文件");
			String name = Store.saveFile(f.filename, f.data), seconds = r.get("duration");
			if (!seconds.isEmpty()) { // a voice clip: the app reads its length from the third '-' part of its name
				String voice = name.replaceFirst("\\.|$", "-" + System.currentTimeMillis() + "-" + seconds + ".");
				Store.files.put(voice, Store.files.remove(name));
				name = voice;
			}
			return ok(new JSONObject().put("fileName", name));
		};
		s.route("community/upload/uploadFiles", upload);
		s.route("community/upload/uploadAudio", upload);
		s.route("community/user/getFriendInfo", r -> {
			JSONObject friend = Store.user(r.get("friendId")), me = r.user();
			if (friend == null) return fail("用户不存在");
			return ok(new JSONObject().put("friend", Store.userJson(friend)).put("friendApps", new JSONArray())
					.put("friendRelation", me == null ? "0" : Store.relation(me.getString("id"), friend.getString("id"))));
		});
		s.route("standin/version", r -> {
			JSONObject v = Store.data.getJSONObject("version");
			for (String k : new String[] { "latest", "minimum", "maintenance" })
				if (r.params.containsKey(k)) v.put(k, r.get(k));
			return ok(v);
		});
		s.route("standin/reset", r -> {
			Store.load();
			return ok(new JSONObject());
		});
	}

	/** Compares dotted version numbers part by part ("1.10" > "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
