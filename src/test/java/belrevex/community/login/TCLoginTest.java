/*
 * Tests login, register, password reset, the game-account tab with its server picker, and the
 * platform sign-ins, all against the seeded users. openLogin keeps the login screen's controller
 * so a test can pause and resume it. Resuming is when the screen acts on a login or choice made on
 * another screen. follow() builds the next started screen from its intent, and the logged-in user
 * is read through TCLoginStaticUtil. Platform replies are fed straight in by calling receive()
 * with a JSON reply and a request code.
 */
package belrevex.community.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belrevex.community.model.TCUser;
import belrevex.community.util.TCShowNotification;

@RunWith(RobolectricTestRunner.class)
public class TCLoginTest {

	/**
	 * Set by openLogin; calling pause().resume() on it lets the login screen react to what
	 * happened on the screens opened from it.
	 */
	private ActivityController<TCLogin> loginController;

	@Before
	public void setUp() {
		StandIn.start();
	}

	/**
	 * setup() runs create, start and resume, so a screen that closes itself on opening is already
	 * finishing when this returns.
	 */
	private TCLogin openLogin() {
		loginController = Robolectric.buildActivity(TCLogin.class).setup();
		return StandIn.started(loginController.get());
	}

	/** Starts the Activity the screen started, as Android would. */
	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the intent off the queue of started activities, so each call reads the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Returns null while no toast has been shown, so it can be polled before a reply arrives;
		// the message sits in the toast's own layout.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString();
	}

	private static TCUser loginUser() {
		return TCLoginStaticUtil.getLoginUser().getUser();
	}

	@Test
	public void mainRowsOpenLoginAndRegister_loginShowsTheUserInTheMenu() {
		ActivityController<TCMainActivity> mainController = Robolectric.buildActivity(TCMainActivity.class).setup();
		TCMainActivity main = StandIn.started(mainController.get());
		main.findViewById(R.id.linear_register).performClick();
		assertEquals(TCRegister.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.linear_login).performClick();
		// Pausing main stands for it going behind the login screen; resuming it later is what
		// refreshes the menu.
		mainController.pause();
		TCLogin login = follow(main, TCLogin.class);
		type(login, R.id.tc_login_edit_email, "test@example.com");
		type(login, R.id.tc_longin_edit_password, "123456");
		login.findViewById(R.id.tc_login_login).performClick();
		// The login screen finishes itself once the reply is in, so finishing marks the end of the
		// request.
		StandIn.waitFor(login::isFinishing);
		assertEquals("test@example.com", loginUser().getEmail());
		assertNotNull(TCLoginStaticUtil.getSessionId());

		// On resume the menu swaps the login row for the user's nickname and email.
		mainController.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tchoolaisocial_logincontent).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linear_login).getVisibility());
		assertEquals("测试用户", ((TextView) main.findViewById(R.id.tchoolaisocial_nickname)).getText().toString());
		assertEquals("test@example.com", ((TextView) main.findViewById(R.id.tchoolaisocial_email)).getText().toString());
		// logged in, the login screen closes itself
		assertTrue(openLogin().isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		TCLogin login = openLogin();
		// The checks run in order: empty email first, then empty password, and only then the
		// request, with each toast naming the first missing field.
		login.findViewById(R.id.tc_login_login).performClick();
		assertEquals("请输入邮箱", toast());
		type(login, R.id.tc_login_edit_email, "test@example.com");
		login.findViewById(R.id.tc_login_login).performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.tc_longin_edit_password, "654321");
		login.findViewById(R.id.tc_login_login).performClick();
		// A wrong password leaves no user logged in and keeps the screen open.
		StandIn.waitFor(() -> "密码错误".equals(toast()));
		assertNull(TCLoginStaticUtil.getLoginUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void shenquTabLogsInWithTheGameAccount() {
		TCLogin login = openLogin();
		// The game tab hides the forget-password link and marks itself selected instead of the
		// community tab.
		login.findViewById(R.id.tc_login_shenqu).performClick();
		assertTrue(login.findViewById(R.id.tc_login_shenqu).isSelected());
		assertFalse(login.findViewById(R.id.tc_login_shequ).isSelected());
		assertEquals(View.GONE, login.findViewById(R.id.tc_login_wenhao).getVisibility());
		type(login, R.id.tc_login_edit_email, "xiaoming@example.com");
		type(login, R.id.tc_longin_edit_password, "111111");
		login.findViewById(R.id.tc_login_login).performClick();
		StandIn.waitFor(login::isFinishing);
		// The game account's nickname is the one that comes back.
		assertEquals("小明", loginUser().getNickname());
	}

	@Test
	public void registerStoresTheUserAndLogsIn_theUserCanLogInAgain() {
		TCLogin login = openLogin();
		// The title's right button opens the register screen.
		login.findViewById(R.id.tc_title_rightbt).performClick();
		TCRegister register = follow(login, TCRegister.class);
		type(register, R.id.tc_register_edit_email, "newbie@example.com");
		type(register, R.id.tc_register_edit_password, "abc123");
		type(register, R.id.tc_register_edit_nicheng, "新玩家");
		register.findViewById(R.id.tc_register_register).performClick();
		StandIn.waitFor(register::isFinishing);
		assertEquals("新玩家", loginUser().getNickname());
		// Register logs the user in, so the login screen finishes on its next resume.
		loginController.pause().resume();
		assertTrue(login.isFinishing());

		// Logging in again with the new account brings back the stored nickname.
		StandIn.login("newbie@example.com", "abc123");
		assertEquals("新玩家", loginUser().getNickname());
		// kept in the app's own files, where other apps can't read or change it
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Divinecomedy_download/txt").exists());
	}

	@Test
	public void forgetSendsTheResetForAKnownEmailOnly() {
		TCLogin login = openLogin();
		login.findViewById(R.id.tc_login_wenhao).performClick();
		TCForget forget = follow(login, TCForget.class);
		type(forget, R.id.tc_forget_edit_email, "nobody@example.com");
		forget.findViewById(R.id.tc_forget_commit).performClick();
		// An unknown email gets an error toast and the screen stays open.
		StandIn.waitFor(() -> "用户不存在".equals(toast()));
		assertFalse(forget.isFinishing());
		type(forget, R.id.tc_forget_edit_email, "xiaohong@example.com");
		forget.findViewById(R.id.tc_forget_commit).performClick();
		StandIn.waitFor(forget::isFinishing);
		// A known email closes the screen with the success notification.
		assertEquals(forget.getString(R.string.notification_success), toast());
	}

	@Test
	public void shenquTab_loggedOut_theServerPickerListsTheServers_andTheTappedOneShowsInTheServerRow() {
		TCLogin login = openLogin();
		login.findViewById(R.id.tc_login_shenqu).performClick();
		login.findViewById(R.id.tc_login_fuwuqi).performClick();
		TCFuwuqi picker = follow(login, TCFuwuqi.class);
		assertEquals("服务器", ((TextView) picker.findViewById(R.id.tc_title)).getText().toString());
		// The picker shows a wait dialog while the servers load; the list is complete once the
		// dialog closes.
		Dialog waiting = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !waiting.isShowing());
		ListView list = picker.findViewById(R.id.tc_login_fuwuqi_list);
		assertEquals(3, list.getCount());
		assertEquals("二区", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tc_login_fuwuqi_item_tv)).getText().toString());
		// Tapping a server closes the picker.
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// The login screen reads the choice when it resumes, so the test pauses and resumes it
		// before checking the server row.
		loginController.pause().resume();
		assertEquals("二区", ((TextView) login.findViewById(R.id.tc_login_fuwuqi_edit)).getText().toString());
	}

	@Test
	public void platformUserReplyWithoutDataClosesTheScreen() throws Exception {
		TCLogin login = openLogin();
		// A success reply under request code 6 that carries no data field closes the screen and
		// logs no user in.
		login.receive(new JSONObject("{\"status\":1,\"code\":1000}"), 6);
		assertTrue(login.isFinishing());
		assertNull(TCLoginStaticUtil.getLoginUser());
	}

	@Test
	public void failedHeadImageUploadClosesTheWait() throws Exception {
		TCLogin login = openLogin();
		TCShowNotification.startWationDialog(login); // as the platform sign-in does before its requests
		Dialog waiting = ShadowDialog.getLatestDialog();
		// Under request code 1015, both a reply and a null must close the wait dialog, so the user
		// is never left waiting.
		login.receive(new JSONObject("{\"status\":1,\"code\":1000}"), 1015);
		assertFalse(waiting.isShowing());
		TCShowNotification.startWationDialog(login);
		waiting = ShadowDialog.getLatestDialog();
		login.receive(null, 1015);
		assertFalse(waiting.isShowing());
	}

	/**
	 * Shared by the Weibo and QQ tests: presses the platform button, waits until the login screen
	 * finishes, then checks the head image the chain stored.
	 */
	private TCUser platformSignIn(int button) {
		TCLogin login = openLogin();
		login.findViewById(button).performClick();
		StandIn.waitFor(login::isFinishing);
		TCUser user = loginUser();
		// the account's head image was uploaded and set through changeHeadImage
		assertTrue(user.getHeadImage(), user.getHeadImage().startsWith("http://community-api.example/files/up"));
		return user;
	}

	@Test
	public void weiboSignInRunsThePlatformChain() {
		TCUser user = platformSignIn(R.id.tc_login_sina);
		assertEquals("微博测试用户", user.getNickname());
		assertEquals("weibotester", user.getEmail());
		// The Weibo token is kept in the com_weibo_sdk_android preferences.
		assertEquals("2.00weibotesttoken", RuntimeEnvironment.getApplication()
				.getSharedPreferences("com_weibo_sdk_android", 0).getString("token", null));
	}

	@Test
	public void qqSignInRunsThePlatformChain() {
		TCUser user = platformSignIn(R.id.tc_login_tengxun);
		assertEquals("QQ测试用户", user.getNickname());
		// The QQ account comes back with an empty email.
		assertEquals("", user.getEmail());
	}
}
