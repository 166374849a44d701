/*
 * Runs each request on a new thread and hands the outcome back on the main looper. requestByGet
 * and both upload methods share one path. The request is built, execute reads the whole body and
 * rejects non-200 replies, isSuccess checks the JSON status, and deliver posts the result to the
 * main thread. One listener receives every result, tagged with the caller's mime, so one instance
 * can serve several request kinds. Each request carries the session id from TCLoginStaticUtil when
 * one exists.
 */
package belrevex.community.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.publicUtil.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：在工作线程上访问服务器，结果回到主线程的receive。
 */
public class HttpTransport {

	/**
	 * Milliseconds, i.e. 15 seconds, handed to HttpClientFactory for each new client.
	 */
	private static final int TIMEOUT = 15000;
	private static final String NET_ERROR = "网络异常，请重试";

	/**
	 * One listener for all requests of this instance; replacing it redirects results still in
	 * flight.
	 */
	private ReceiveDataListener listener;
	/**
	 * Bound to the main looper at construction, so deliver runs listener code on the UI thread
	 * whichever thread made the request.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ReceiveDataListener {
		/** json为null表示请求失败 */
		public void receive(JSONObject json, int mime);
	}

	public void setReceiveDataListener(ReceiveDataListener l) {
		listener = l;
	}

	/**
	 * 异步GET，成功时receive(json, mime)；失败时handler收到-101(错误信息)，并receive(null, mime)
	 */
	public void requestByGet(final Context ctx, final String url, final HashMap<String, String> params, final int mime, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				String error = NET_ERROR;
				try {
					// params may be null; query still adds sessionId, and with neither the url
					// ends in a bare question mark.
					String body = execute(new HttpGet(url + "?" + query(params)));
					json = new JSONObject(body);
					// A well-formed reply that fails isSuccess becomes a failure carrying the
					// server's message, or the generic text when message is missing.
					if (!isSuccess(json)) {
						error = json.optString("message", NET_ERROR);
						json = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every outcome, exceptions included, so each request yields exactly
				// one delivery.
				deliver(json, mime, handler, error);
			}
		}).start();
	}

	/**
	 * 同步GET，返回服务器的原文，失败返回null
	 */
	public String get(Context ctx, String url, HashMap<String, String> params, Handler handler) {
		// Runs on the calling thread and blocks it until the reply or the timeout; any failure, a
		// non-200 status included, becomes null.
		try {
			return execute(new HttpGet(url + "?" + query(params)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传一张图片(filePath优先，否则bitmap)，kind为"post"或"user"
	 */
	public void requestByPost(final String kind, final String url, final Bitmap bitmap, final String filePath, final int mime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultipartEntity entity = multipart(kind);
					// A file path wins even when a bitmap is also given; with both null, compress
					// throws and the catch reports a failure.
					if (filePath != null) {
						entity.addPart("file", new FileBody(new File(filePath), "image/jpeg"));
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// JPEG at quality 90, sent as an in-memory part named after the current
						// time in milliseconds plus .jpg.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						entity.addPart("file", new InputStreamBody(new java.io.ByteArrayInputStream(out.toByteArray()), "image/jpeg", System.currentTimeMillis() + ".jpg"));
					}
					upload(url, entity, mime);
				} catch (Exception e) {
					e.printStackTrace();
					// No handler is passed on the upload path, so failures reach only the
					// listener, as receive(null, mime).
					deliver(null, mime, null, NET_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 上传录音文件audiorecordtest.mp3，duration为秒数
	 */
	public void requestByYuyinPost(final String kind, final String url, final String duration, final int mime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultipartEntity entity = multipart(kind);
					entity.addPart("duration", new StringBody(duration, Charset.forName("UTF-8")));
					// The same fixed file at the external storage root on every call; only kind
					// and duration vary.
					File audio = new File(Environment.getExternalStorageDirectory() + "/audiorecordtest.mp3");
					entity.addPart("file", new FileBody(audio, "audio/amr"));
					upload(url, entity, mime);
				} catch (Exception e) {
					e.printStackTrace();
					deliver(null, mime, null, NET_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Fields every upload starts with: sessionId when logged in, appKey from config, and the
	 * caller's kind as type.
	 */
	private MultipartEntity multipart(String kind) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		Charset utf8 = Charset.forName("UTF-8");
		String sessionId = TCLoginStaticUtil.getSessionId();
		if (sessionId != null) {
			entity.addPart("sessionId", new StringBody(sessionId, utf8));
		}
		entity.addPart("appKey", new StringBody(config.APPKEY, utf8));
		entity.addPart("type", new StringBody(kind, utf8));
		return entity;
	}

	private void upload(String url, HttpEntity entity, int mime) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		JSONObject json = new JSONObject(execute(post));
		// A server refusal reaches the listener as null, exactly like a network failure.
		deliver(isSuccess(json) ? json : null, mime, null, json.optString("message", NET_ERROR));
	}

	private String execute(HttpUriRequest request) throws Exception {
		// A new client for each request, shut down in finally so its connections close even when
		// execute throws.
		HttpClient client = HttpClientFactory.newInstance(TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is decoded as UTF-8 whatever the reply declares; any status other than 200,
			// 201 or a redirect included, throws and counts as a network failure.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200) {
				throw new Exception("HTTP " + status);
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private String query(HashMap<String, String> params) throws Exception {
		// sessionId goes in first, so a sessionId entry in the caller's params replaces it, and
		// the caller's map is left unchanged.
		HashMap<String, String> all = new HashMap<String, String>();
		String sessionId = TCLoginStaticUtil.getSessionId();
		if (sessionId != null) {
			all.put("sessionId", sessionId);
		}
		if (params != null) {
			all.putAll(params);
		}
		StringBuilder sb = new StringBuilder();
		// HashMap order is unspecified, so parameter order in the url may vary; e.g. {page=2} with
		// a session yields sessionId and page in either order.
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are percent-encoded as UTF-8; String.valueOf turns a null value into
			// the text null instead of throwing.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Any one match counts: status 1 or 2, or code 1000, 1021, 1022 or 1025; a missing key reads
	 * as 0 and does not match.
	 */
	private static boolean isSuccess(JSONObject json) {
		int status = json.optInt("status");
		int code = json.optInt("code");
		return status == 1 || status == 2 || code == 1000 || code == 1021 || code == 1022 || code == 1025;
	}

	/**
	 * The handler gets -101 only on failure and only when one was passed; the listener is called
	 * in both cases, after the handler message is queued.
	 */
	private void deliver(final JSONObject json, final int mime, final Handler handler, final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (json == null && handler != null) {
					Message msg = handler.obtainMessage(-101, error);
					handler.sendMessage(msg);
				}
				if (listener != null) {
					listener.receive(json, mime);
				}
			}
		});
	}
}
