/*
 * Covers the gift page on the main screen, the claim screen GetGift and the success screen
 * GetSuccessGift. The list is read through its adapter, where row 1 is today's bag. claim() walks
 * from that row's button through GetGift to the CDKEY extra handed to the success screen, so codes
 * can be compared across users and repeated claims. The success screen's go-to-game button follows
 * the same download, install and download-again flow as the game detail screen. A logged-out visit
 * goes straight to the login screen.
 */
package belrevex.community.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;
import com.belrevex.divinecomedysns.UpdateService;

import belrevex.community.login.TCLogin;
import belrevex.community.model.TCGiftList;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.util.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class GiftListTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	private TCMainActivity giftPage() {
		TCMainActivity main = StandIn.started(Robolectric.buildActivity(TCMainActivity.class).setup().get());
		// Switches the main screen to the gift page; the list appears only when someone is logged
		// in.
		main.findViewById(R.id.tcmain_libao).performClick();
		return main;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the gift page, claims today's bag and gives back the code the success screen shows. */
	private String claim() {
		TCMainActivity main = giftPage();
		ListView list = (ListView) main.findViewById(R.id.gift_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Row 1 is today's bag, the one whose button takes clicks.
		list.getAdapter().getView(1, null, list).findViewById(R.id.gift_item_btn).performClick();
		GetGift get = Robolectric.buildActivity(GetGift.class, shadowOf(main).getNextStartedActivity()).setup().get();
		get.findViewById(R.id.getgift).performClick();
		// The success screen starts only after the claim reply, so the test waits for it before
		// reading the code.
		StandIn.waitFor(() -> shadowOf(get).peekNextStartedActivity() != null);
		return shadowOf(get).getNextStartedActivity().getStringExtra("CDKEY");
	}

	@Test
	public void giftPageListsTheBagsOfYesterdayTodayAndTomorrow() {
		StandIn.login("test@example.com", "123456");
		ListView list = (ListView) giftPage().findViewById(R.id.gift_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View past = list.getAdapter().getView(0, null, list), today = list.getAdapter().getView(1, null, list);
		View tomorrow = list.getAdapter().getView(2, null, list);
		// Yesterday's bag can no longer be claimed, so its button takes no clicks.
		assertFalse(past.findViewById(R.id.gift_item_btn).isClickable());
		assertEquals("今日礼包", text(today, R.id.gift_item_date));
		assertTrue(today.findViewById(R.id.gift_item_date).isSelected());
		assertEquals("金币", text(today, R.id.gift_item_text1));
		assertEquals("2000", text(today, R.id.gift_item_num1));
		assertEquals("明日礼包", text(tomorrow, R.id.gift_item_date));
		// Tomorrow's bag can't be claimed yet either.
		assertFalse(tomorrow.findViewById(R.id.gift_item_btn).isClickable());
	}

	@Test
	public void claimGivesACodeThatCopiesAndEachUserKeepsTheirCodeForTheDay() {
		StandIn.login("test@example.com", "123456");
		String code = claim();
		assertEquals("GIFT-0001-AAAA", code);
		GetSuccessGift success = Robolectric.buildActivity(GetSuccessGift.class,
				new Intent().putExtra("CDKEY", code)).setup().get();
		assertEquals(code, text(success.getWindow().getDecorView(), R.id.getsuccess_gift));
		// The copy button puts the code on the clipboard and confirms it with a toast.
		success.findViewById(R.id.getsuccess_gift_btn).performClick();
		ClipboardManager clip = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getText().toString());
		assertEquals("复制成功", text(ShadowToast.getLatestToast().getView(), R.id.uti_jiangshi_textview));
		// Claiming again on the same day returns the same code, not a new one.
		assertEquals(code, claim());

		StandIn.login("xiaoming@example.com", "111111");
		// Another user gets the next code, and switching back returns the first user's code
		// unchanged.
		assertEquals("GIFT-0002-BBBB", claim());
		StandIn.login("test@example.com", "123456");
		assertEquals(code, claim());
	}

	/** Presses go to game on the success screen and confirms the dialog that follows. */
	private AlertDialog goToGame(GetSuccessGift success) {
		return StandIn.pressAndConfirm(success.findViewById(R.id.goto_game));
	}

	@Test
	public void successScreenDownloadsTheGameThenInstallsIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GetSuccessGift success = Robolectric.buildActivity(GetSuccessGift.class,
				new Intent().putExtra("CDKEY", "GIFT-0001-AAAA")).setup().get();
		// This screen is built on its own, without the main screen, so UserPreference is
		// initialised directly before goToGame looks for a saved download.
		UserPreference.ensureIntializePreference(success);
		goToGame(success);
		// Runs the download service from the recorded intent, since Robolectric only records the
		// start.
		Robolectric.buildService(UpdateService.class, shadowOf(success).getNextStartedService()).create().startCommand(0, 1);
		StandIn.waitFor(() -> shadowOf(success).peekNextStartedActivity() != null); // the service offers the install
		// The saved package's URI, used to check the install intent and to delete the file later.
		Uri apk = shadowOf(success).getNextStartedActivity().getData();

		// With the package saved and present, the same button asks for the install.
		AlertDialog install = goToGame(success);
		assertEquals("安装提示", shadowOf(install).getTitle().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确认
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(apk, shadowOf(success).getNextStartedActivity().getData());
		assertTrue(new File(apk.getPath()).delete()); // a saved download whose file is gone is downloaded again
		goToGame(success);
		assertEquals(UpdateService.class.getName(), shadowOf(success).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bagsOfFewerAwardsShowThoseAndBlankTheRestOfARecycledRow() {
		// Gives today's bag two awards and tomorrow's none, so rows with fewer awards can be
		// checked.
		StandIn.admin("standin/awards?bag=2&count=2");
		StandIn.admin("standin/awards?bag=3&count=0");
		StandIn.login("test@example.com", "123456");
		ListView list = (ListView) giftPage().findViewById(R.id.gift_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Row 1 is built on top of row 0's view, as a ListView recycles rows, so any slot its bag
		// lacks must be emptied rather than left with row 0's text.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// Two awards: the second slot shows its name, and the third and fourth slots are blank.
		assertEquals("经验丹", text(row, R.id.gift_item_text2));
		assertEquals("", text(row, R.id.gift_item_text3));
		assertEquals("", text(row, R.id.gift_item_num4));
		// Tomorrow's bag has no awards, so even the first slot is emptied.
		row = list.getAdapter().getView(2, row, list);
		assertEquals("", text(row, R.id.gift_item_text1));
		assertEquals("", text(row, R.id.gift_item_num2));
	}

	@Test
	public void claimScreenOfABagOfTwoAwards() throws Exception {
		// Builds a two-award bag through the JSON parser, so GetGift can be opened without the
		// list.
		TCGiftList bag = (TCGiftList) TCParseJsonToObject.fromJsonToObject(new JSONObject("{\"id\": \"2\", \"giftStatus\": \"today\", "
				+ "\"awardList\": [{\"name\": \"金币\", \"num\": \"2000\"}, {\"name\": \"经验丹\", \"num\": \"10\"}]}"), TCGiftList.class);
		GetGift get = Robolectric.buildActivity(GetGift.class, new Intent().putExtra("GIFT", bag).putExtra("GIFTID", "2")).setup().get();
		assertEquals("经验丹", text(get.getWindow().getDecorView(), R.id.get_gift_item_text2));
		// The claim screen blanks the slots past the bag's awards in the same way.
		assertEquals("", text(get.getWindow().getDecorView(), R.id.get_gift_item_num3));
	}

	@Test
	public void loggedOutGiftRowOpensTheLogin() {
		TCMainActivity main = giftPage();
		// Logged out, the gift list is never shown and the login screen starts instead.
		assertNull(main.findViewById(R.id.gift_list));
		assertEquals(TCLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
