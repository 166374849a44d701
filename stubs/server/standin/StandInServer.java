// Stand-in of the community server, which can't be had here: a small in-memory HTTP server for the tests and the start.
//
// StandInServer.start() listens on 127.0.0.1:80 and :9999 (stubs/hosts maps community-api.example, gus.example,
// version.example and download.example there) and sends each request, by its path without the leading '/', to a route.
// Data comes from seed.json beside this file (see Store). Replies: ok(data) = {"status":1,"code":1000,"message":"ok",
// "data":…}, fail(text) = {"status":0,"message":text}; a byte[] is sent as is; an unknown path gets 404.
//
// Routes (params -> reply):
//   version                           appKey, appId, version -> top level status, appName, versionId, updateCode
//                                     ("1" latest, "3" older but supported, "4" below the minimum), gusApiUrl, updateUrl
//   download/<name>, files/<name>     the stored file's bytes (seed "files" and uploads)
//   community/upload/uploadFiles      multipart image (+ sessionId, type) -> data.fileName
//   community/upload/uploadAudio      multipart audio + duration -> data.fileName (<n>-<ms>-<duration>.<ext>)
//   community/user/getFriendInfo      friendId, sessionId -> data {friend, friendApps [], friendRelation "0"/"1"/"2"}
//   gus/v2/user/login                 loginForm.email, loginForm.password (MD5) -> top-level sessionId
//   community/user/shenquLogin        email, password (plain) -> top-level sessionId
//   gus/v2/user/loginByPlatform       platformId, platformType, nickname -> top-level sessionId (user made on first use)
//   community/user/login              sessionId -> data {user, systemPath, areaList}
//   gus/v2/user/registerUser          user.email, user.password (MD5), user.nickname, user.sex -> data.userId
//   community/user/changeHeadImage    sessionId, headImage (a file name) -> data.headImage (full URL)
//   gus/v2/user/resetPasswordRequest  email -> ok for a known email
// Admin routes, used by tests only:
//   standin/version?latest=X&minimum=Y   sets the latest / minimum supported version (either may be left out);
//                                        &maintenance=T makes the version check refuse with the text T
//   standin/reset                        restores all seed data (version too) and drops sessions and uploads
//
// Adding an area: write a class with `static void register(StandInServer s)` calling s.route("path", r -> …) and add
// one line for it in start(); data of a new kind goes in a new top-level section of seed.json (Store.list("kind")).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	private static boolean started;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	public static synchronized void start() {
		if (started || (answers(80) && answers(9999))) return;
		try {
			Store.load();
			StandInServer s = new StandInServer();
			CoreRoutes.register(s);
			LoginRoutes.register(s);
			GamesRoutes.register(s);
			ForumRoutes.register(s);
			FriendsRoutes.register(s);
			SettingsRoutes.register(s);
			VotesRoutes.register(s);
			PostingRoutes.register(s);
			ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			});
			for (int port : new int[] { 80, 9999 }) {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				http.createContext("/", s::serve);
				http.setExecutor(pool);
				http.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Registers a route; a path ending in '/' takes every path under it (Request.rest holds the remainder). */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("status", 1).put("code", 1000).put("message", "ok").put("data", data);
	}

	public static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", 0).put("message", message);
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		Object reply;
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Route route = routes.get(path);
			String rest = "";
			if (route == null && path.indexOf('/') >= 0) {
				rest = path.substring(path.lastIndexOf('/') + 1);
				route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
			}
			if (route == null) {
				status = 404;
				reply = fail("no route: " + path);
			} else {
				Request r = new Request(ex, path, rest);
				synchronized (Store.class) {
					reply = route.handle(r);
				}
				if (reply == null) {
					status = 404;
					reply = fail("not found: " + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "{\"status\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		try {
			byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type",
					reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
