package com.belrevex.divinecomedysns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.util.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	private LoginingActivity launch() {
		// Built with the same intent a home-screen launcher sends, rather than with no intent.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the version check is already under way when
		// this returns.
		return Robolectric.buildActivity(LoginingActivity.class, launcher).setup().get();
	}

	private Intent nextStarted(LoginingActivity splash) {
		// peek leaves the intent queued and get removes it, so a later call sees the next started
		// activity.
		StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	private AlertDialog versionDialog() {
		// isShowing() keeps a dismissed dialog from an earlier launch from passing the wait.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void latestVersionGoesOnToTheMainScreen() {
		LoginingActivity splash = launch();
		assertEquals(TCMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startRefreshesTheStoredUserFromTheServer() {
		StandIn.login("test@example.com", "123456");
		// This changes the head image only on the server; the stored user keeps the old one until
		// the launch below refreshes it.
		StandIn.admin("community/user/changeHeadImage?headImage=new.png&sessionId=" + TCLoginStaticUtil.getSessionId());
		launch();
		// Only the end of the value is checked, because the stored head image holds a URL in front
		// of the file name.
		StandIn.waitFor(() -> TCLoginStaticUtil.getLoginUser().getUser().getHeadImage().endsWith("/new.png"));
	}

	@Test
	public void refusingVersionServerStillOpensTheMainScreen() {
		// The message is percent-encoded because admin() sends the path as given; the test expects
		// the main screen even though the server refuses.
		StandIn.admin("standin/version?maintenance=%E7%BB%B4%E6%8A%A4%E4%B8%AD");
		assertEquals(TCMainActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
	}

	@Test
	public void optionalUpdateOffersLaterAndUpdate() {
		// With only latest set and no minimum, the update is optional.
		StandIn.admin("standin/version?latest=1.1");
		LoginingActivity splash = launch();
		// The positive button ("later") goes straight to the main screen without starting any
		// service.
		versionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(TCMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		// The server keeps its version setting between the two launches in this test.
		splash = launch();
		versionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(TCMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// Only the negative ("update") path starts UpdateService, with the download URL taken from
		// the server's reply.
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://download.example/download/community.apk", service.getStringExtra("url"));
	}

	@Test
	public void forcedUpdateDownloadsWithProgressAndOffersTheInstall() {
		// A minimum above the installed version makes the update forced.
		StandIn.admin("standin/version?latest=2.0&minimum=1.5");
		LoginingActivity splash = launch();
		versionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent update = nextStarted(splash);
		assertEquals(UpdateLevelActivity.class.getName(), update.getComponent().getClassName());

		// Built from the captured intent, so the activity gets the extras the launch screen put in
		// it.
		UpdateLevelActivity level = Robolectric.buildActivity(UpdateLevelActivity.class, update).setup().get();
		// An install screen starts only once the download has finished.
		StandIn.waitFor(() -> shadowOf(level).peekNextStartedActivity() != null);
		assertEquals(100, ((android.widget.ProgressBar) level.findViewById(R.id.progress)).getProgress());
		// The APK's MIME type makes the started activity the package installer.
		assertEquals("application/vnd.android.package-archive", shadowOf(level).getNextStartedActivity().getType());
	}

	@Test
	public void updateServiceDownloadsTheFileAndStoresItsPath() {
		Intent intent = new Intent("android.intent.action.UPDATESERVICE").putExtra("url", "http://download.example/download/community.apk")
				.putExtra("NAME", "下载社区中");
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		// Must run before read(), or the preference store has not been loaded.
		UserPreference.ensureIntializePreference(RuntimeEnvironment.getApplication());
		StandIn.waitFor(() -> UserPreference.read("youxi0", null) != null); // saved under "youxi" and the NID, 0 for the community's own
		assertTrue(new File(UserPreference.read("youxi0", null)).length() > 0);
		// The install intent is started from the application, because a service has no activity to
		// start it from.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void draggingThePanelOrTheTitleButtonOpensTheMenuAndClosesIt() {
		TCMainActivity main = Robolectric.buildActivity(TCMainActivity.class).setup().get();
		// The panel's left edge is how far the menu is open.
		View panel = main.getTonyview();
		// 240 dp in pixels; at density 1.5 this is 360.
		int menuWidth = (int) (240 * main.getResources().getDisplayMetrics().density);

		// While this flag is true, the same drag leaves the panel where it is.
		TCMainActivity.isHorizontalScrollView = true;
		StandIn.drag(main, 20, 260);
		assertEquals(0, panel.getLeft());

		TCMainActivity.isHorizontalScrollView = false;
		StandIn.drag(main, 20, 260);
		assertEquals(menuWidth, panel.getLeft());
		// Tapping the open panel closes it.
		panel.performClick();
		assertEquals(0, panel.getLeft());

		View menuButton = main.findViewById(R.id.tc_title_imgleft1);
		// The title button toggles the menu: the first press opens it and the second closes it.
		menuButton.performClick();
		assertEquals(menuWidth, panel.getLeft());
		menuButton.performClick();
		assertEquals(0, panel.getLeft());
	}
}
