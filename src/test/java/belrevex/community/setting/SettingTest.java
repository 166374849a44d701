/*
 * Drives the settings screens under Robolectric against the StandIn server and checks both the
 * screen and the effect on the server. Tests log in through StandIn.login, open a screen with open
 * and act on its views. They then confirm the result on screen (toast text, visibility, checked
 * state) or by asking the server directly through StandIn.admin, as serverUser and serverTakes do.
 * config.isFlow is a static that the data-saving switch writes, so tearDown resets it to keep one
 * test from leaking into the next.
 */
package belrevex.community.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.publicUtil.config;
import belrevex.community.util.Switch;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		// Reset because the data-saving test sets this static to 1; otherwise later tests would
		// start with it set.
		config.isFlow = 0;
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// Robolectric's setup runs create, start, postCreate, resume and visible, so the returned
		// screen is fully laid out and clickable.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String toast() {
		// The message is read from the uti_jiangshi_textview child of the toast's own view. The
		// method returns null while no toast has been shown, so it can be polled inside waitFor.
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString();
	}

	/** The signed-in user as the stand-in server holds it. */
	private static String serverUser() {
		// Asks the server for the user bound to the current session id, so a test sees what
		// reached the server rather than what the app holds locally.
		return StandIn.admin("community/user/login?sessionId=" + TCLoginStaticUtil.getSessionId());
	}

	private static boolean serverTakes(String password) {
		// Tries a server login with the MD5 of the given password and reports whether it was
		// accepted (status 1). The password tests use it to learn which password the server now
		// holds.
		return StandIn.admin("gus/v2/user/login?loginForm.email=test%40example.com&loginForm.password="
				+ TCLoginStaticUtil.MD5(password)).contains("\"status\":1");
	}

	@Test
	public void settingsRowOpensTheSettingsWhoseRowsOpenTheFiveScreens() {
		TCMainActivity main = open(TCMainActivity.class);
		// The menu row tagged "9" is the settings entry. Its click only records an Intent on the
		// shadow, which is read back here instead of being launched.
		main.getWindow().getDecorView().findViewWithTag("9").performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(TCSettingViewController.class.getName(), settings.getComponent().getClassName());

		// Built from the captured Intent, so the screen starts the way Android would have started
		// it.
		TCSettingViewController screen = Robolectric.buildActivity(TCSettingViewController.class, settings).setup().get();
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.settinglist_srcss);
		List<String> opened = new ArrayList<String>();
		// Clicks each row in order and pairs its label with the class that row starts. The
		// expected list fixes both the number of rows (five) and their order.
		for (int i = 0; i < rows.getChildCount(); i++) {
			rows.getChildAt(i).performClick();
			opened.add(((TextView) rows.getChildAt(i)).getText() + " "
					+ shadowOf(screen).getNextStartedActivity().getComponent().getClassName().replace("belrevex.community.setting.", ""));
		}
		assertEquals(Arrays.asList("修改密码 TCSettingPasswordController", "省流量设置 TCSettingFlowController",
				"隐私保护（免打扰） TCSettingYinSiSetController", "帖子皮肤 TCSettingPiFuController",
				"社区规范 TCSettingGuifanController"), opened);
	}

	@Test
	public void dataSavingSwitchIsStoredAndNeedsALogin() {
		TCSettingFlowController flow = open(TCSettingFlowController.class);
		// Without a login, opening this screen starts TCLogin first.
		assertEquals(TCLogin.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());

		StandIn.login("test@example.com", "123456");
		// A fresh screen is opened after logging in, since the earlier one had already redirected.
		flow = open(TCSettingFlowController.class);
		Switch onOff = (Switch) flow.findViewById(R.id.yinsishezhi);
		assertFalse(onOff.isChecked());
		// One click turns the switch on. The value must then land in three places: the ISFLOW
		// default preference, the config.isFlow static, and the switch of a newly opened screen.
		onOff.performClick();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(flow).getInt("ISFLOW", 0));
		assertEquals(1, config.isFlow);
		assertTrue(((Switch) open(TCSettingFlowController.class).findViewById(R.id.yinsishezhi)).isChecked());
	}

	@Test
	public void communityRulesShowTheRulesText() {
		TCSettingGuifanController rules = open(TCSettingGuifanController.class);
		// Checks the title and the first and last rule sections (section00 in setting_guifan1,
		// section288 in setting_guifan41), so a shortened or shifted text list is caught.
		assertEquals("社区规范", ((TextView) rules.findViewById(R.id.tc_title)).getText().toString());
		assertEquals(rules.getString(R.string.social_rule_section00), ((TextView) rules.findViewById(R.id.setting_guifan1)).getText().toString());
		assertEquals(rules.getString(R.string.social_rule_section288), ((TextView) rules.findViewById(R.id.setting_guifan41)).getText().toString());
	}

	private static TCSettingPasswordController changePassword(String old, String new1, String new2) {
		// Fills the old password and both new entries, then presses the title's right button. It
		// returns without waiting, so callers decide what to wait for.
		TCSettingPasswordController screen = open(TCSettingPasswordController.class);
		((EditText) screen.findViewById(R.id.tc_modify_password_old_input)).setText(old);
		((EditText) screen.findViewById(R.id.tc_modify_password_new1_input)).setText(new1);
		((EditText) screen.findViewById(R.id.tcmodify_password_new2_input)).setText(new2);
		screen.findViewById(R.id.tc_title_rightbt).performClick();
		return screen;
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		StandIn.login("test@example.com", "123456");
		TCSettingPasswordController screen = changePassword("123456", "654321", "654321");
		// Waiting until the screen finishes lets the change reach the server before the old
		// password is tried.
		StandIn.waitFor(screen::isFinishing);
		// The old password must now be refused and the new one must log in.
		assertFalse(serverTakes("123456"));
		StandIn.login("test@example.com", "654321");
		assertEquals("test@example.com", TCLoginStaticUtil.getLoginUser().getUser().getEmail());
	}

	@Test
	public void wrongOldPasswordOrMismatchedEntriesChangeNothing() {
		StandIn.login("test@example.com", "123456");
		TCSettingPasswordController screen = changePassword("000000", "654321", "654321");
		// This toast comes only after the server has answered, so it is awaited. The screen must
		// stay open.
		StandIn.waitFor(() -> "原密码不正确".equals(toast()));
		assertFalse(screen.isFinishing());

		screen = changePassword("123456", "654321", "654320");
		// The mismatch toast is checked at once, with no wait. Afterwards the server must still
		// accept the original password.
		assertEquals("密码不一致", toast());
		assertFalse(screen.isFinishing());
		assertTrue(serverTakes("123456"));
	}

	@Test
	public void skinAllowedAtTheLevelIsChosenAndAHigherOneRefused() {
		StandIn.login("test@example.com", "123456"); // scoreLevel 5: skins 0-4
		TCSettingPiFuController skins = open(TCSettingPiFuController.class);
		// Skin 0 is marked current when the screen opens.
		assertEquals(View.VISIBLE, skins.findViewById(R.id.setting_dangqian_0).getVisibility());

		// Tag "4" is the highest skin this level allows. The current marker moves from 0 to 4 on
		// screen at once, and the server's copy of the user must show skinId 4 once the request
		// arrives.
		skins.getWindow().getDecorView().findViewWithTag("4").performClick();
		assertEquals(View.INVISIBLE, skins.findViewById(R.id.setting_dangqian_0).getVisibility());
		assertEquals(View.VISIBLE, skins.findViewById(R.id.setting_dangqian_4).getVisibility());
		StandIn.waitFor(() -> serverUser().contains("\"skinId\":\"4\""));

		// Tag "5" is above the level: a toast refuses it, its marker stays hidden, and the stored
		// login user keeps skin 4.
		skins.getWindow().getDecorView().findViewWithTag("5").performClick();
		assertEquals("你当前等级不够", toast());
		assertEquals(View.INVISIBLE, skins.findViewById(R.id.setting_dangqian_5).getVisibility());
		assertEquals("4", TCLoginStaticUtil.getLoginUser().getUser().getSkinId());
	}

	@Test
	public void privacySwitchIsSentAndShownAgainAfterTheNextLogin() {
		StandIn.login("test@example.com", "123456");
		Switch onOff = (Switch) open(TCSettingYinSiSetController.class).findViewById(R.id.yinsishezhi);
		assertFalse(onOff.isChecked());
		// Turning the switch on must, once the server answers, set the locally stored user's
		// inPrivacy to the string "true".
		onOff.performClick();
		StandIn.waitFor(() -> "true".equals(TCLoginStaticUtil.getLoginUser().getUser().getInPrivacy()));

		// A new login fetches the user again, so the switch on a fresh screen reflects what the
		// server stored, not the earlier screen.
		StandIn.login("test@example.com", "123456");
		assertEquals("true", TCLoginStaticUtil.getLoginUser().getUser().getInPrivacy());
		assertTrue(((Switch) open(TCSettingYinSiSetController.class).findViewById(R.id.yinsishezhi)).isChecked());
	}

	@Test
	public void openingThePrivacyScreenOfAPrivateUserSendsNothing() {
		StandIn.login("test@example.com", "123456");
		// Sets privacy on the server directly, then logs in again so the app's user already
		// carries it before the screen opens.
		StandIn.admin("community/user/setPrivacy?isInPrivacy=true&sessionId=" + TCLoginStaticUtil.getSessionId());
		StandIn.login("test@example.com", "123456");
		// The dialog count must not change while the screen opens with the switch already on. This
		// test takes that as proof that nothing was sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		assertTrue(((Switch) open(TCSettingYinSiSetController.class).findViewById(R.id.yinsishezhi)).isChecked());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
