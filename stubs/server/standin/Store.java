// Stand-in of the community server, which can't be had here: its data, in memory.
// load() reads stubs/server/standin/seed.json (relative to the working directory, the project root): each top-level
// section is a kind ("users", "friends", …) reached through list(kind)/find(…); "files" (name -> base64) seeds the
// file store; "userDefaults" fills the fields a user lacks. Callers hold the Store.class lock (StandInServer does).
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public static final String FILES = "http://community-api.example/files/";
	public static JSONObject data;
	static final Map<String, String> sessions = new HashMap<String, String>();
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static int uploads;

	static synchronized void load() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/seed.json")), StandardCharsets.UTF_8));
		sessions.clear();
		files.clear();
		JSONObject seeded = data.getJSONObject("files");
		for (Iterator<String> it = seeded.keys(); it.hasNext();) {
			String name = it.next();
			files.put(name, Base64.getDecoder().decode(seeded.getString(name)));
		}
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) fillUser(users.getJSONObject(i));
	}

	/** The array of the given kind (made empty when the seed has none). */
	public static JSONArray list(String kind) throws JSONException {
		JSONArray a = data.optJSONArray(kind);
		if (a == null) data.put(kind, a = new JSONArray());
		return a;
	}

	/** The first object of the kind whose key holds the value, or null. */
	public static JSONObject find(String kind, String key, String value) throws JSONException {
		JSONArray a = list(kind);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
		return null;
	}

	/** Adds the object with the next numeric id of its kind, which it returns. */
	public static JSONObject add(String kind, JSONObject o) throws JSONException {
		JSONArray a = list(kind);
		long max = 0;
		for (int i = 0; i < a.length(); i++) max = Math.max(max, a.getJSONObject(i).optLong("id"));
		a.put(o.put("id", String.valueOf(max + 1)));
		return o;
	}

	public static JSONObject user(String id) throws JSONException {
		return find("users", "id", id);
	}

	public static JSONObject userByEmail(String email) throws JSONException {
		return find("users", "email", email);
	}

	/** A new user with the seed's defaults for what it lacks. */
	public static JSONObject addUser(JSONObject u) throws JSONException {
		return fillUser(add("users", u));
	}

	private static JSONObject fillUser(JSONObject u) throws JSONException {
		fill(u, data.getJSONObject("userDefaults"));
		u.getJSONObject("vipUserDTO").put("userId", u.getString("id"));
		return u;
	}

	private static void fill(JSONObject to, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			Object v = from.get(k);
			if (!to.has(k)) to.put(k, v instanceof JSONObject ? new JSONObject(v.toString()) : v);
			else if (v instanceof JSONObject && to.get(k) instanceof JSONObject) fill(to.getJSONObject(k), (JSONObject) v);
		}
	}

	/** The user as the app sees it: without password and platform account. */
	public static JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject c = new JSONObject(u.toString());
		c.remove("password");
		c.remove("platformId");
		c.remove("platformType");
		return c;
	}

	/** Starts a session for the user and returns its id. */
	public static String login(JSONObject u) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, u.optString("id"));
		return id;
	}

	public static JSONObject sessionUser(String sessionId) {
		try {
			return sessionId == null || !sessions.containsKey(sessionId) ? null : user(sessions.get(sessionId));
		} catch (JSONException e) {
			return null;
		}
	}

	/** "0" none, "1" friend, "2" special friend: what friendId is to userId. */
	public static String relation(String userId, String friendId) throws JSONException {
		JSONArray a = list("friends");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.getJSONObject(i);
			if (f.optString("userId").equals(userId) && f.optString("friendId").equals(friendId))
				return "1".equals(f.optString("special")) ? "2" : "1";
		}
		return "0";
	}

	/** Stores uploaded bytes under a new name (keeping the extension) and returns the name. */
	public static String saveFile(String filename, byte[] bytes) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		String name = "up" + (++uploads) + (dot < 0 ? "" : filename.substring(dot));
		files.put(name, bytes);
		return name;
	}

	public static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
