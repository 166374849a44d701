/*
 * Exercises HttpTransport's GET path against the StandIn server under Robolectric. setUp starts
 * the server and installs a listener that records each reply, or a "null <mime>" marker when the
 * reply is null, along with the thread it ran on. get sends one request and blocks until the first
 * reply lands. Failures are also watched through the Handler, whose messages are copied into
 * handled, so a test can check both what receive got and what the Handler was told. The parser and
 * login-storage tests reuse the same fetch to get real reply data.
 */
package belrevex.community.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrevex.divinecomedysns.StandIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCFriendInfoArea;
import belrevex.community.model.TCLoginUserInfo;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCPostList;
import belrevex.community.model.TCPostListArea;
import belrevex.community.model.TCUser;
import belrevex.community.publicUtil.config;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

	/**
	 * Results of receive in arrival order. Each test calls get only once, so index 0 is always
	 * that call's reply.
	 */
	private final List<Object> received = new ArrayList<Object>();
	private final List<Message> handled = new ArrayList<Message>();
	private Thread receiveThread;
	private HttpTransport transport = new HttpTransport();
	/**
	 * Bound to the main Looper so failure messages arrive on the thread Robolectric runs.
	 * Message.obtain copies each message because the Looper recycles the original once
	 * handleMessage returns.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			handled.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		StandIn.start();
		transport.setReceiveDataListener(new HttpTransport.ReceiveDataListener() {
			public void receive(JSONObject json, int mime) {
				// A null reply becomes a string that carries the mime, so a test can see that
				// receive ran with null and with which mime. For example, the 7 passed to
				// requestByGet comes back as "null 7".
				received.add(json == null ? "null " + mime : json);
				// Kept so the success test can assert that the listener ran on the main thread and
				// not on a worker.
				receiveThread = Thread.currentThread();
			}
		});
	}

	private Object get(String url, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		transport.requestByGet(RuntimeEnvironment.getApplication(), url, map, 7, handler);
		// Returns only after the listener has fired at least once, so the get(0) below never meets
		// an empty list.
		StandIn.waitFor(() -> !received.isEmpty());
		return received.get(0);
	}

	@Test
	public void successIsParsedWithNestedObjectsAndListsAndReachesReceiveOnTheMainThread() throws Exception {
		JSONObject json = (JSONObject) get(config.TCIP + config.req_postList, "forumId", config.FORUMId);
		// A success must be delivered on the main Looper's thread and must send nothing to the
		// Handler.
		assertSame(Looper.getMainLooper().getThread(), receiveThread);
		assertEquals(0, handled.size());

		// Parses the data object into the model. This checks that nested lists (postList,
		// authorList) and an object nested inside an author (vipUserDTO) are filled from the same
		// JSON the transport returned.
		TCPostListArea area = (TCPostListArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"), TCPostListArea.class);
		assertEquals(json.getJSONObject("data").getJSONArray("postList").length(), area.getPostList().size());
		TCPostList first = area.getPostList().get(0);
		TCUser author = area.getAuthorList().get(0);
		assertEquals(json.getJSONObject("data").getJSONArray("postList").getJSONObject(0).getString("content"), first.getContent());
		assertEquals(json.getJSONObject("data").getJSONArray("authorList").getJSONObject(0).getJSONObject("vipUserDTO").getString("vipLevel"),
				author.getVipUserDTO().getVipLevel());
	}

	/** A model with a date field, as a reply may carry one. */
	public static class Dated {
		private Date time;
	}

	@Test
	public void dateStringsFillDateFields() throws Exception {
		JSONObject json = new JSONObject().put("time", "Sat, 12 Aug 1995 13:30:00 GMT");
		// Both the static fromJsonToObject and the instance fromJsonToJava must produce this same
		// Date, so both parsing paths turn a date-formatted string into a Date field.
		Date time = new Date(808234200000L);
		assertEquals(time, ((Dated) TCParseJsonToObject.fromJsonToObject(json, Dated.class)).time);
		assertEquals(time, ((Dated) new TCParseJsonToObject().fromJsonToJava(json, Dated.class)).time);
	}

	@Test
	public void refusalReachesTheHandlerWithTheServersMessageAndReceiveGetsNull() {
		// A refusal from the server still calls receive, with null. It also puts the server's own
		// message text on the Handler, with what set to -101.
		assertEquals("null 7", get(config.TCIP + config.req_tarenxinxi, "friendId", "999"));
		assertEquals(-101, handled.get(0).what);
		assertEquals("用户不存在", handled.get(0).obj);
	}

	@Test
	public void unreachableHostIsAFailureToo() {
		// Nothing is expected to answer on port 1 of localhost, so this covers a failure below the
		// server. It gives the same -101 code, but a fixed network-error text instead of a server
		// message.
		assertEquals("null 7", get("http://localhost:1/community/user/getFriendInfo", "friendId", "2"));
		assertEquals(-101, handled.get(0).what);
		assertEquals("网络异常，请重试", handled.get(0).obj);
	}

	@Test
	public void storedLoginUserAndSessionComeBackAndLogoutDropsBoth() throws Exception {
		// Gives TCLoginStaticUtil a live Activity in its static field before any login state is
		// stored.
		TCLoginStaticUtil.activity = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
		JSONObject json = (JSONObject) get(config.TCIP + config.req_tarenxinxi, "friendId", "3");
		TCFriendInfoArea area = (TCFriendInfoArea) TCParseJsonToObject.fromJsonToObject(json.getJSONObject("data"), TCFriendInfoArea.class);
		TCLoginUserInfo info = new TCLoginUserInfo();
		info.setUser(area.getFriend());
		// Stores the fetched friend as the logged-in user with a session id. Both getters below
		// must return what was stored, and passing null, null must clear both.
		TCLoginStaticUtil.setLoginUser(info, "session-3");

		assertEquals("小红", TCLoginStaticUtil.getLoginUser().getUser().getNickname());
		assertEquals("session-3", TCLoginStaticUtil.getSessionId());
		TCLoginStaticUtil.setLoginUser(null, null);
		assertNull(TCLoginStaticUtil.getLoginUser());
		assertNull(TCLoginStaticUtil.getSessionId());
	}
}
