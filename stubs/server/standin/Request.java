// Stand-in of the community server, which can't be had here: one request's parameters and uploaded files.
// GET query and url-encoded form parameters are UTF-8 decoded; multipart/form-data parts with a filename are files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class Request {
	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** The path without the leading '/', and for a route registered as "prefix/" the part after it. */
	public final String path, rest;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(HttpExchange ex, String path, String rest) throws Exception {
		this.path = path;
		this.rest = rest;
		form(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("(?i)multipart/form-data.*;\\s*boundary=\"?([^\";]+)").matcher(type);
			if (b.find()) multipart(body, "--" + b.group(1));
			else form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter's value, or "" when it was not sent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The user of the sessionId parameter, or null. */
	public JSONObject user() {
		return Store.sessionUser(params.get("sessionId"));
	}

	/** The first uploaded file, or null. */
	public Upload file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	private void form(String s) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void multipart(byte[] body, String dash) {
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so binary parts survive
		int i = s.indexOf(dash);
		while (i >= 0 && !s.startsWith("--", i + dash.length())) {
			int start = s.indexOf("\r\n", i) + 2, end = s.indexOf("\r\n" + dash, start);
			int head = s.indexOf("\r\n\r\n", start);
			if (end < 0 || head < 0 || head > end) break;
			String headers = s.substring(start, head);
			byte[] value = s.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			if (filename != null) files.put(name, new Upload(filename, value));
			else if (name != null) params.put(name, new String(value, StandardCharsets.UTF_8));
			i = end + 2;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
