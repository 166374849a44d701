/*
 * Drives the three vote screens in Robolectric against the seeded data. Each test opens a screen
 * through open() with a post id and title, and waits with StandIn.waitFor until the options or
 * cells have arrived. It then clicks and checks the shown text, the drawable resources, and
 * whether views still take clicks. A result reads as a name, three spaces and a whole percentage.
 * A voted or already-voted screen is locked: its options and submit button stop taking clicks and
 * the submit image changes. Every test expects the seeded counts, so no vote may carry over from
 * one test to the next.
 */
package belrevex.community.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import belrevex.community.login.TCLogin;

/** The vote screens, opened with the extras TCDetailsActivity puts (posts 22 one choice, 21 several, 20 image vote). */
@RunWith(RobolectricTestRunner.class)
public class TCVoteTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/**
	 * Passes the post id and title as the POSTID and VOTETITLE extras and runs the screen through
	 * setup(), so it is created, started and resumed before the test touches it.
	 */
	private static <T extends Activity> T open(Class<T> screen, String postId, String title) {
		Intent intent = new Intent().putExtra("POSTID", postId).putExtra("VOTETITLE", title);
		return StandIn.started(Robolectric.buildActivity(screen, intent).setup().get());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Drawables are compared by the resource they were created from, which is how the image tests
	 * tell the placeholder and the disabled button images apart from others.
	 */
	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Toasts here carry their own layout, so the message is read from that layout's text view;
	 * this reads the latest toast without a null check, so a caller polling before any toast
	 * exists must test for null first.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString();
	}

	private static String option(ViewGroup options, int i) {
		return ((TextView) options.getChildAt(i)).getText().toString();
	}

	@Test
	public void oneChoice_votingChangesTheCountsAndLocks() {
		StandIn.login("test@example.com", "123456");
		TCVoteRadio radio = open(TCVoteRadio.class, "22", "你最喜欢哪个职业");
		ViewGroup group = (ViewGroup) radio.findViewById(R.id.vote_radiogroup);
		// The options arrive after the screen opens, so asserting before all four are built would
		// find an empty group.
		StandIn.waitFor(() -> group.getChildCount() == 4);
		assertEquals("你最喜欢哪个职业", text(radio, R.id.vote_radiogroup_title));
		assertEquals("剑客", option(group, 0));
		// With nothing voted yet, the first option starts out checked.
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

		// Picks the fourth option so the result differs from the default first choice.
		group.getChildAt(3).performClick();
		radio.findViewById(R.id.vote_radio_submit).performClick();
		// The group already held four children before the vote, so the wait also needs the percent
		// sign that only result text carries.
		StandIn.waitFor(() -> group.getChildCount() == 4 && option(group, 3).endsWith("%"));
		assertEquals("剑客   40%", option(group, 0));
		assertEquals("医师   20%", option(group, 3));
		// Once voted, the chosen option stops taking clicks, and the submit button gets the
		// tijiao_2 image and stops taking clicks too.
		assertFalse(group.getChildAt(3).isClickable());
		ImageButton submit = (ImageButton) radio.findViewById(R.id.vote_radio_submit);
		assertEquals(R.drawable.tijiao_2, res(submit.getDrawable()));
		assertFalse(submit.isClickable());
	}

	@Test
	public void severalChoices_sendsEveryCheckedOption() {
		StandIn.login("lili@example.com", "444444");
		TCVoteCheckBox vote = open(TCVoteCheckBox.class, "21", "周末活动想玩什么（可多选）");
		ViewGroup boxes = (ViewGroup) vote.findViewById(R.id.vote_checkbox);
		// Both checked boxes go out in one submit, and each adds one vote to its own option.
		StandIn.waitFor(() -> boxes.getChildCount() == 4);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		((CheckBox) boxes.getChildAt(3)).setChecked(true);
		vote.findViewById(R.id.vote_checkbox_submit).performClick();
		StandIn.waitFor(() -> boxes.getChildCount() == 4 && option(boxes, 3).endsWith("%"));
		// 副本 2, 公会战 2+1, 钓鱼 1, 竞技场 0+1 of 7
		assertEquals("副本   28%", option(boxes, 0));
		// Shares are cut down, not rounded: 3 of 7 is 42.86% and shows as 42%, and 2 of 7, 28.57%,
		// shows as 28%.
		assertEquals("公会战   42%", option(boxes, 1));
		assertEquals("竞技场   14%", option(boxes, 3));
	}

	@Test
	public void alreadyVotedIsShownLocked_loggedOutUserIsSentToLogin() {
		// No one is logged in, so the options still load, but pressing submit starts the login
		// screen instead of voting.
		TCVoteRadio radio = open(TCVoteRadio.class, "22", "你最喜欢哪个职业");
		ViewGroup group = (ViewGroup) radio.findViewById(R.id.vote_radiogroup);
		StandIn.waitFor(() -> group.getChildCount() == 4);
		radio.findViewById(R.id.vote_radio_submit).performClick();
		assertEquals(TCLogin.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());

		// This account has already voted on post 21, so the screen opens with results and
		// everything locked; the first option's 2 of the 5 seeded votes reads 40%.
		StandIn.login("test@example.com", "123456");
		TCVoteCheckBox voted = open(TCVoteCheckBox.class, "21", "周末活动想玩什么（可多选）");
		ViewGroup boxes = (ViewGroup) voted.findViewById(R.id.vote_checkbox);
		StandIn.waitFor(() -> boxes.getChildCount() == 4);
		assertEquals("副本   40%", option(boxes, 0));
		assertFalse(boxes.getChildAt(0).isClickable());
		ImageButton submit = (ImageButton) voted.findViewById(R.id.vote_checkbox_submit);
		assertEquals(R.drawable.tijiao_2, res(submit.getDrawable()));
		assertFalse(submit.isClickable());
	}

	@Test
	public void severalChoices_submitWhileOffline_beforeAnyOptionsArrived_sendsNothing() {
		StandIn.login("lili@example.com", "444444");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set to a disconnected mobile one before the screen opens, so the
		// options never load.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		TCVoteCheckBox vote = open(TCVoteCheckBox.class, "21", "周末活动想玩什么（可多选）");
		// Submitting with no options built must leave the group empty; no wait is needed because
		// nothing is sent.
		vote.findViewById(R.id.vote_checkbox_submit).performClick();
		assertEquals(0, ((ViewGroup) vote.findViewById(R.id.vote_checkbox)).getChildCount());
	}

	@Test
	public void optionWithoutAName_isListedWithoutOne() {
		// Nobody is logged in, so the options show bare names, and an option with no name is still
		// listed as an empty row rather than dropped.
		TCVoteCheckBox several = open(TCVoteCheckBox.class, "34", "比赛时间（可多选）");
		ViewGroup boxes = (ViewGroup) several.findViewById(R.id.vote_checkbox);
		StandIn.waitFor(() -> boxes.getChildCount() == 2);
		assertEquals("早上", option(boxes, 0));
		assertEquals("", option(boxes, 1));
		// The one-choice screen treats a nameless option the same way.
		TCVoteRadio one = open(TCVoteRadio.class, "35", "你站哪一队");
		ViewGroup group = (ViewGroup) one.findViewById(R.id.vote_radiogroup);
		StandIn.waitFor(() -> group.getChildCount() == 2);
		assertEquals("", option(group, 1));
	}

	@Test
	public void imageVote_serverTabsReloadAndVotingRaisesTheCount() {
		StandIn.login("test@example.com", "123456");
		// Post 20 comes with server tabs, built as children of vote_img_linear; the first tab is
		// selected and its entries fill the grid.
		TCVoteImgae grid = open(TCVoteImgae.class, "20", "截图大赛");
		ViewGroup tabs = (ViewGroup) grid.findViewById(R.id.vote_img_linear);
		// The grid's cells exist only once the reply is in, so the wait is on the first caption
		// view appearing.
		StandIn.waitFor(() -> grid.findViewById(R.id.vote_img_item01_tv) != null);
		assertEquals("截图大赛", text(grid, R.id.tc_title));
		assertEquals("一区", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		assertEquals("落日", text(grid, R.id.vote_img_item01_tv));
		assertEquals("4", text(grid, R.id.vote_img_item01_count));
		ImageView cell = grid.findViewById(R.id.vote_img_item01);
		// The cell shows the moren_1 placeholder first and the downloaded picture later, so the
		// test waits for the resource to change before reading the bitmap.
		StandIn.waitFor(() -> res(cell.getDrawable()) != R.drawable.moren_1);
		assertEquals(16, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth()); // the seed's 16×16 picture, not shrunk

		// Clicking another tab moves the selection and reloads the grid with that tab's entries.
		tabs.getChildAt(1).performClick();
		StandIn.waitFor(() -> "雨夜".equals(text(grid, R.id.vote_img_item01_tv)));
		assertTrue(tabs.getChildAt(1).isSelected());
		// The third frame is INVISIBLE here, not GONE, so it still keeps its place in the grid.
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.vote_frame03).getVisibility());
		assertEquals("5", text(grid, R.id.vote_img_item01_count));

		// Voting in the first cell raises its count from 5 to 6, and the other cells' buttons
		// switch to the nstoupiao_2 background.
		grid.findViewById(R.id.vote_img_item01_btn).performClick();
		StandIn.waitFor(() -> "6".equals(text(grid, R.id.vote_img_item01_count)));
		assertEquals(R.drawable.nstoupiao_2, res(grid.findViewById(R.id.vote_img_item02_btn).getBackground()));
	}

	@Test
	public void imageVote_aButtonDrawnDisabledAfterVoting_sendsNothing() {
		StandIn.login("test@example.com", "123456");
		TCVoteImgae grid = open(TCVoteImgae.class, "33", "时装投票");
		StandIn.waitFor(() -> grid.findViewById(R.id.vote_img_item01_btn) != null);
		grid.findViewById(R.id.vote_img_item01_btn).performClick();
		StandIn.waitFor(() -> "2".equals(text(grid, R.id.vote_img_item01_count)));
		assertEquals(R.drawable.nstoupiao_2, res(grid.findViewById(R.id.vote_img_item02_btn).getBackground()));
		// Keeps the dialog shown so far, so any dialog the next click opened would be the newest
		// one instead.
		Dialog shown = ShadowDialog.getLatestDialog();
		grid.findViewById(R.id.vote_img_item02_btn).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog()); // no wait dialog: no vote request
	}

	@Test
	public void imageVoteWithoutServerTabs_votedInThePager_reloadsOnReturn() {
		StandIn.login("test@example.com", "123456");
		Intent intent = new Intent().putExtra("POSTID", "33").putExtra("VOTETITLE", "时装投票");
		// The controller is kept so the screen can later be taken through the lifecycle of leaving
		// and coming back.
		ActivityController<TCVoteImgae> c = Robolectric.buildActivity(TCVoteImgae.class, intent).setup();
		TCVoteImgae grid = StandIn.started(c.get());
		StandIn.waitFor(() -> grid.findViewById(R.id.vote_img_item01) != null);
		// Post 33 has no server tabs, so the tab strip is GONE.
		assertEquals(View.GONE, grid.findViewById(R.id.vote_img_horizontal).getVisibility());
		grid.findViewById(R.id.vote_img_item01).performClick();
		// Clicking a cell only records the pager's intent, so the test builds the pager from it
		// itself.
		TCVoteViewpager pager = Robolectric.buildActivity(TCVoteViewpager.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		pager.findViewById(R.id.vote_viewpager_item11_btn).performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && "投票成功".equals(toast()));
		// Runs the callbacks Android runs when a screen comes back to the front; the grid reloads
		// on the way, so the new count shows without opening the screen again.
		c.pause().stop().restart().start().resume();
		StandIn.waitFor(() -> "2".equals(text(grid, R.id.vote_img_item01_count)));
	}

	@Test
	public void imagePager_pagesOnAndVotes_aSecondVoteIsRefused() {
		StandIn.login("test@example.com", "123456");
		TCVoteImgae grid = open(TCVoteImgae.class, "20", "截图大赛");
		StandIn.waitFor(() -> grid.findViewById(R.id.vote_img_item01) != null);
		// Opening the second cell starts the pager at index 1, that cell's position.
		grid.findViewById(R.id.vote_img_item02).performClick();
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(TCVoteViewpager.class.getName(), intent.getComponent().getClassName());
		TCVoteViewpager pager = Robolectric.buildActivity(TCVoteViewpager.class, intent).setup().get();
		ViewPager view = (ViewPager) pager.findViewById(R.id.vote_viewpager);
		// The pager begins with six pages; moving to the last one, index 5, loads more and brings
		// the count to 7.
		StandIn.waitFor(() -> view.getAdapter().getCount() == 6);
		assertEquals(1, view.getCurrentItem());

		view.setCurrentItem(5);
		// The title follows the name of the current page.
		assertEquals("星空", text(pager, R.id.tc_title));
		StandIn.waitFor(() -> view.getAdapter().getCount() == 7);

		view.setCurrentItem(6);
		assertEquals("花海", text(pager, R.id.vote_viewpager_item11_tv));
		pager.findViewById(R.id.vote_viewpager_item11_btn).performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && "投票成功".equals(toast()));
		// After the vote the page's count reads 2 and its button turns to ftoupiao_2.
		assertEquals("2", text(pager, R.id.vote_viewpager_item11_count));
		assertEquals(R.drawable.ftoupiao_2, res(pager.findViewById(R.id.vote_viewpager_item11_btn).getBackground()));

		// The same post again: a second vote is refused with the toast and the shown count stays
		// at 0.
		view.setCurrentItem(4);
		pager.findViewById(R.id.vote_viewpager_item11_btn).performClick();
		StandIn.waitFor(() -> "您已经投过票了".equals(toast()));
		assertEquals("0", text(pager, R.id.vote_viewpager_item11_count));
	}
}
