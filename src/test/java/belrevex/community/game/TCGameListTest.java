/*
 * Checks the game page of the main screen: the game list, the banner that turns on its own, the
 * detail screen, and the download-then-install flow through UpdateService. setUp marks external
 * storage mounted, opens the main screen, clicks the view tagged "8" and waits for the list
 * adapter, so every test starts on a loaded game list. A download is started by pressing and
 * confirming, then run by building UpdateService from the recorded intent. The path saved under
 * "youxi" plus the game's NID decides whether the next press offers the install or downloads
 * again.
 */
package belrevex.community.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;
import com.belrevex.divinecomedysns.UpdateService;

import belrevex.community.util.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class TCGameListTest {
	private TCMainActivity main;
	private ListView games;

	@Before
	public void setUp() {
		StandIn.start();
		// Set before the main screen starts; the download tests need storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = StandIn.started(Robolectric.buildActivity(TCMainActivity.class).setup().get());
		main.getWindow().getDecorView().findViewWithTag("8").performClick();
		games = (ListView) main.findViewById(R.id.game_list);
		// The list is filled after a reply arrives, so tests must not read it before the adapter
		// exists.
		StandIn.waitFor(() -> games.getAdapter() != null);
	}

	/**
	 * Asserts the intent targets TCGameDetail, then builds that screen from it as Android would.
	 */
	private TCGameDetail detail(Intent intent) {
		assertEquals(TCGameDetail.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TCGameDetail.class, intent).setup().get();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Presses the detail's download button and confirms the dialog that follows. */
	private AlertDialog download(TCGameDetail detail) {
		return StandIn.pressAndConfirm(detail.findViewById(R.id.game_detail_btn));
	}

	@Test
	public void gamesAndBannersListedAndTheyOpenTheGame() {
		assertEquals("游戏", text(main.getWindow().getDecorView(), R.id.tc_title));
		assertEquals(2, games.getAdapter().getCount());
		View row = games.getAdapter().getView(1, null, games);
		assertEquals("三国", text(row, R.id.game_item_title));
		assertEquals("免费下载", text(row, R.id.game_item_btn));
		// The second game rates three stars: star3 shows and star4 is GONE.
		assertEquals(View.GONE, row.findViewById(R.id.game_item_star4).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.game_item_star3).getVisibility());

		ViewPager banner = (ViewPager) main.findViewById(R.id.game_viewpager);
		assertEquals(2, banner.getAdapter().getCount());
		// Six seconds of main-looper time let the banner turn once by itself, from page 0 to 1,
		// and the static TCMainActivity.currrentItem follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, banner.getCurrentItem());
		assertEquals(1, TCMainActivity.currrentItem);
		// Banner views are kept in the static TCGameList.viewList. Clicking one passes a
		// model.TCGameList, written out in full because it shares its name with this package's
		// TCGameList.
		TCGameList.viewList.get(1).performClick();
		assertEquals("三国", ((belrevex.community.model.TCGameList) shadowOf(main).getNextStartedActivity()
				.getSerializableExtra("gameList")).getName());

		games.performItemClick(null, 0, 0);
		assertEquals("神曲", text(detail(shadowOf(main).getNextStartedActivity()).getWindow().getDecorView(), R.id.game_detail_title));
	}

	@Test
	public void detailDownloadsTheGameThenOffersTheInstallAndEntersTheForum() {
		games.performItemClick(null, 0, 0);
		TCGameDetail detail = detail(shadowOf(main).getNextStartedActivity());
		assertEquals("神曲", text(detail.getWindow().getDecorView(), R.id.tc_title));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.game_detail_jieshao).startsWith("奇幻冒险"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.game_detail_star5).getVisibility());
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.game_detail_viewpager)).getAdapter().getCount());

		// The first press finds nothing saved, so it starts UpdateService with the package URL and
		// the game's NID.
		download(detail);
		Intent service = shadowOf(detail).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://download.example/download/DivineComedy.1.13.apk", service.getStringExtra("url"));
		assertEquals(92013, service.getIntExtra("NID", 0));
		// Robolectric records the service start without running it, so the test creates the
		// service and hands it the intent; the path is then saved under "youxi" + 92013, that is
		// "youxi92013".
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		StandIn.waitFor(() -> UserPreference.read("youxi92013", null) != null);

		// With a saved path whose file exists, the same button now asks for the install instead of
		// downloading.
		AlertDialog install = download(detail);
		assertTrue(install.isShowing());
		assertEquals("安装提示", shadowOf(install).getTitle().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确认
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(UserPreference.read("youxi92013", null));
		// Confirming starts a VIEW intent on the saved file's URI.
		Intent installer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertTrue(apk.exists());
		assertTrue(apk.delete()); // a saved download whose file is gone is downloaded again
		download(detail);
		assertEquals(UpdateService.class.getName(), shadowOf(detail).getNextStartedService().getComponent().getClassName());

		// The enter-forum button goes back to the main screen.
		detail.findViewById(R.id.game_detail_jinruluntan).performClick();
		assertEquals(TCMainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherGameDownloadsItsOwnPackage() {
		games.performItemClick(null, 0, 0);
		TCGameDetail detail = detail(shadowOf(main).getNextStartedActivity());
		download(detail);
		Robolectric.buildService(UpdateService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 1);
		// The queue read through main also receives the install intent the service starts, so it
		// is taken off here and the next read finds the second game's request.
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null); // 神曲's package offered for install
		shadowOf(main).getNextStartedActivity();

		// The list row's own button downloads too, after the same confirm dialog.
		games.getAdapter().getView(1, null, games).findViewById(R.id.game_item_btn).performClick(); // 三国
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second game downloads under its own NID, 92006, and does not reuse the first game's
		// saved package.
		assertEquals(92006, shadowOf(main).getNextStartedService().getIntExtra("NID", 0));
		games.performItemClick(null, 1, 0);
		// The detail screen of the same game asks for the same NID as its row.
		download(detail(shadowOf(main).getNextStartedActivity()));
		assertEquals(92006, shadowOf(main).getNextStartedService().getIntExtra("NID", 0));
	}

	@Test
	public void refusedGameListSaysWhy() {
		// Makes the game list request be refused with a maintenance message; a fresh main screen
		// is opened so the request runs under that setting.
		StandIn.admin("standin/version?maintenance=%E7%BB%B4%E6%8A%A4%E4%B8%AD");
		TCMainActivity other = StandIn.started(Robolectric.buildActivity(TCMainActivity.class).setup().get());
		other.getWindow().getDecorView().findViewWithTag("8").performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The refusal text shows in the toast's own text view.
		assertEquals("维护中", text(ShadowToast.getLatestToast().getView(), R.id.uti_jiangshi_textview));
	}
}
