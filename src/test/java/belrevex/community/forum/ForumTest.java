/*
 * Drives the app under Robolectric through the forum. It opens TCMainActivity, whose default page
 * is the post list, then taps rows, pulls lists and types replies. It starts the Activities the
 * screens ask for by taking their Intents from the shadow's queue of started activities and
 * building them with Robolectric. Row helpers read the XListView through its adapter and skip the
 * pull header at position 0 and the footer at the end. Wherever the screen changes only after a
 * server reply, the tests wait on a condition through StandIn.waitFor instead of asserting at
 * once.
 */
package belrevex.community.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import belrevex.community.login.TCLogin;
import belrevex.community.model.TCPostList;
import belrevex.community.model.TCUser;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.publicUtil.config;
import belrevex.community.util.Face1;

/** The forum page (post list), the post details with replies, likes, photos and voice, and the communities page. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * The controller is kept so that tests can pause, stop, restart or send a new Intent to the
	 * same main Activity instance.
	 */
	private ActivityController<TCMainActivity> mainController;
	private TCMainActivity main;

	@Before
	public void setUp() {
		StandIn.start();
		// External storage is marked mounted before each test because the app's photo and
		// recording paths check that state, for example Utils.checkSDCard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// config.isFlow is static, so it is set to 0 before every test so that no test starts with
		// a value another test left behind.
		config.isFlow = 0;
	}

	/** The main screen as the app opens it: the forum page is its default page. */
	private void openForum() {
		mainController = Robolectric.buildActivity(TCMainActivity.class).setup();
		main = StandIn.started(mainController.get());
		// Twelve rows is the first page of the default forum list that the other tests count from.
		// Waiting for that many means the first reply has been shown.
		StandIn.waitFor(() -> rows(main, R.id.listview) == 12);
	}

	/** Taps post row i of the forum page and opens the details the row starts. */
	private ActivityController<TCDetailsActivity> openPost(int i) {
		// The position is i + 1 because adapter position 0 is the XListView's pull header, so post
		// row i sits one place later.
		main.<ListView>findViewById(R.id.listview).performItemClick(null, i + 1, 0);
		ActivityController<TCDetailsActivity> c = Robolectric.buildActivity(TCDetailsActivity.class, next(main, TCDetailsActivity.class)).setup();
		StandIn.waitFor(() -> c.get().<ListView>findViewById(R.id.detail_list).getAdapter() != null);
		return c;
	}

	/** The Intent the screen started for that Activity class (or action); others started before it are passed over. */
	private static Intent next(Activity from, String started) {
		// getNextStartedActivity removes each Intent as it returns it. Intents passed over here
		// are gone for later calls, and a second call for the same target needs a second start.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			// An Intent matches either by its action, as with Intent.ACTION_PICK, or by the class
			// name of its component.
			if (started.equals(i.getAction()) || i.getComponent() != null && started.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + started);
	}

	private static Intent next(Activity from, Class<?> started) {
		return next(from, started.getName());
	}

	/** Rows of an XListView, without its header and footer. */
	private static int rows(Activity a, int list) {
		ListAdapter adapter = a.<ListView>findViewById(list).getAdapter();
		// Two is subtracted for the header and footer, so an adapter with 14 entries gives 12
		// rows. The result is -1 while no adapter is set, which keeps any count condition false
		// until the list exists.
		return adapter == null ? -1 : adapter.getCount() - 2;
	}

	/** Row i of an XListView (0 is the first row after its pull header; in the details 0 is the author, 1 the post). */
	private static View row(Activity a, int list, int i) {
		ListView lv = a.findViewById(list);
		// getView builds a fresh row from the adapter instead of reading a child on screen, so
		// rows that are scrolled away can still be checked.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Returns null when no toast has been shown yet. Otherwise it reads the app's own toast
		// layout, whose text is in uti_jiangshi_textview.
		return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.uti_jiangshi_textview);
	}

	/** Scrolls the XListView to its end and pulls it up, which loads the next page. */
	private static void pullUp(Activity a, int list) {
		ListView lv = a.findViewById(list);
		StandIn.waitFor(() -> {
			// The list is scrolled 1000 pixels at a time until the footer, the adapter's last
			// position, is visible. A pull from any other position would not reach the footer.
			lv.scrollListBy(1000);
			return lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1;
		});
		// The numbers run from larger to smaller here, the reverse of the 20 to 420 in pullDown,
		// which makes this the upward pull that loads more.
		StandIn.pull(lv, 400, 100);
	}

	/** Scrolls the XListView to its top and pulls it down, which reloads the first page. */
	private static void pullDown(Activity a, int list) {
		ListView lv = a.findViewById(list);
		StandIn.waitFor(() -> {
			lv.scrollListBy(-1000);
			// Scrolling stops once the header's position 0 is visible, because a downward pull
			// refreshes only from the top.
			return lv.getFirstVisiblePosition() == 0;
		});
		StandIn.pull(lv, 20, 420);
	}

	private static byte[] seedFile(String name) throws Exception {
		// Reads a file's bytes from the forum service's files path, so the tests use the same
		// bytes the app downloads.
		try (InputStream in = new URL("http://community-api.example/files/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void forumPage_listsTopPostsAndPostsWithAuthorsCountsImagesAndVoice_pagedByPulling() {
		openForum();
		View top = row(main, R.id.listview, 0);
		assertEquals(" 置顶  ", text(top, R.id.forum_postlist_item_content_zhiding));
		assertEquals("【公告】论坛规则：友善发言，禁止广告，发帖前请先阅读", text(top, R.id.forum_postlist_item_content));
		View newest = row(main, R.id.listview, 2);
		assertEquals("大家好，欢迎来到论坛，有问题可以在这里回复", text(newest, R.id.forum_postlist_item_content));
		assertEquals("小红", text(newest, R.id.forum_postlist_item_name));
		assertEquals("12", text(newest, R.id.forum_postlist_item_commentCount));
		assertTrue(text(newest, R.id.forum_postlist_item_updateTime).length() > 0);
		assertEquals(View.VISIBLE, row(main, R.id.listview, 3).findViewById(R.id.forum_postlist_info_table).getVisibility());
		assertEquals(View.VISIBLE, row(main, R.id.listview, 4).findViewById(R.id.forum_postlist_photo).getVisibility());
		assertEquals("12'", text(row(main, R.id.listview, 5), R.id.forum_postlist_voice_times));
		pullUp(main, R.id.listview);
		StandIn.waitFor(() -> rows(main, R.id.listview) == 22);
		assertEquals("服务器今天有点卡，大家也是吗", text(row(main, R.id.listview, 21), R.id.forum_postlist_item_content));
		pullUp(main, R.id.listview);
		StandIn.waitFor(() -> rows(main, R.id.listview) == 26);
		pullDown(main, R.id.listview);
		StandIn.waitFor(() -> rows(main, R.id.listview) == 12);
	}

	@Test
	public void essentialTabAndCategories_reloadWithTheirAreaAndType() {
		openForum();
		// The essential tab lists 2 posts and shows the category strip. Category button 2 narrows
		// that to 1 post. The share tab brings back the full list and hides the strip again.
		main.findViewById(R.id.tc_title_jingpin_btn).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.postlist_horizontalScrollView).getVisibility());
		assertEquals(" 攻略  ", text(row(main, R.id.listview, 0), R.id.forum_postlist_item_content_zhiding));
		main.findViewById(R.id.scroll_btn2).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 1);
		assertEquals("副本攻略：地狱难度通关心得", text(row(main, R.id.listview, 0), R.id.forum_postlist_item_content));
		main.findViewById(R.id.tc_title_fenxiang_btn).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 12);
		assertEquals(View.GONE, main.findViewById(R.id.postlist_horizontalScrollView).getVisibility());
	}

	@Test
	public void search_listsMatchingPosts_cancelReturnsToTheList() {
		openForum();
		// The title's right button opens the search bar. Cancel must bring back the unfiltered 12
		// rows and hide the bar again.
		main.findViewById(R.id.tc_title_rightbt).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.public_relative).getVisibility());
		main.<EditText>findViewById(R.id.public_et).setText("攻略");
		main.findViewById(R.id.public_sousuo).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 3);
		assertEquals("职业攻略：剑客加点推荐", text(row(main, R.id.listview, 0), R.id.forum_postlist_item_content));
		main.findViewById(R.id.public_cancel).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 12);
		assertEquals(View.GONE, main.findViewById(R.id.public_relative).getVisibility());
	}

	@Test
	public void noNetwork_showsTheCodesMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set as disconnected before the screen opens, so the first list
		// request meets no network. The latest toast must then be the network error text.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		main = StandIn.started(Robolectric.buildActivity(TCMainActivity.class).setup().get());
		assertEquals("网络异常，请重试 ", toast());
	}

	/** The spinner of a pull (the header's while refreshing, the footer's while loading more) is showing. */
	private static boolean spinning(Activity a, int list) {
		ListView lv = a.findViewById(list);
		// A pull is still in progress while either the header's spinner or the footer's spinner is
		// visible.
		return lv.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
				|| lv.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Taps the XListView's footer, which loads the next page as pulling up does. */
	private static void tapFooter(Activity a, int list) {
		ListView lv = a.findViewById(list);
		// The footer is the adapter's last position, so its view is built and clicked the way a
		// tap on the list end would be.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	@Test
	public void wifiOnlyDevice_listsThePosts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With only a WiFi network and no mobile NetworkInfo, openForum must still reach its 12
		// rows; the test fails if the app's network check needs mobile data.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		openForum();
	}

	@Test
	public void loadMoreWhileARefreshIsPending_theListShowsTheFirstPageOnce() {
		openForum();
		// The footer is tapped while the refresh is still running. After both spinners stop, the
		// list must hold the first page exactly once, 12 rows, with no second page added. A later
		// pull up must still add the right second page, ending with row 21.
		pullDown(main, R.id.listview);
		tapFooter(main, R.id.listview);
		StandIn.waitFor(() -> !spinning(main, R.id.listview));
		assertEquals(12, rows(main, R.id.listview));
		pullUp(main, R.id.listview);
		StandIn.waitFor(() -> rows(main, R.id.listview) == 22);
		assertEquals("服务器今天有点卡，大家也是吗", text(row(main, R.id.listview, 21), R.id.forum_postlist_item_content));
	}

	@Test
	public void refreshWhileALoadMoreIsPending_theNextPageFollowsTheFirst() {
		openForum();
		// The refresh is pulled while the load-more is running. In the end the list holds 22 rows
		// in order, with the first page's newest post still at row 2, so the next page follows the
		// first page.
		tapFooter(main, R.id.listview);
		StandIn.pull(main.findViewById(R.id.listview), 20, 420);
		StandIn.waitFor(() -> !spinning(main, R.id.listview));
		assertEquals(22, rows(main, R.id.listview));
		assertEquals("大家好，欢迎来到论坛，有问题可以在这里回复", text(row(main, R.id.listview, 2), R.id.forum_postlist_item_content));
	}

	@Test
	public void refusedRefresh_stopsTheSpinner() {
		openForum();
		main.findViewById(R.id.tc_title_rightbt).performClick();
		main.<EditText>findViewById(R.id.public_et).setText("没有这样的帖子");
		main.findViewById(R.id.public_sousuo).performClick();
		StandIn.waitFor(() -> "没有找到结果".equals(toast()));
		// The toast record is cleared so that the next wait sees only the toast from the refresh.
		// The second search request, sent by the pull down, gets the same empty answer and must
		// not leave a spinner showing.
		ShadowToast.reset();
		pullDown(main, R.id.listview);
		StandIn.waitFor(() -> "没有找到结果".equals(toast()));
		assertTrue(!spinning(main, R.id.listview));
	}

	@Test
	public void searchResults_openTheTappedPostAndItsAuthor() {
		StandIn.login("test@example.com", "123456");
		openForum();
		main.findViewById(R.id.tc_title_rightbt).performClick();
		main.<EditText>findViewById(R.id.public_et).setText("攻略");
		main.findViewById(R.id.public_sousuo).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 3);
		// Position 1 + 1 is search row 1, since the header is position 0. The details Intent must
		// carry that post as its postList extra, and the row's avatar must open the other user's
		// space for user id "4".
		main.<ListView>findViewById(R.id.listview).performItemClick(null, 1 + 1, 0);
		assertEquals("副本攻略：地狱难度通关心得", ((TCPostList) next(main, TCDetailsActivity.class).getSerializableExtra("postList")).getContent());
		row(main, R.id.listview, 1).findViewById(R.id.forum_postlist_img).performClick();
		assertEquals("4", ((TCUser) next(main, TCOtherSpaceActivity.class).getSerializableExtra("otherUser")).getId());
	}

	@Test
	public void postDetails_showThePostItsAuthorAndRepliesPaged_avatarsOpenTheirSpace() {
		openForum();
		TCDetailsActivity details = openPost(2).get();
		// In the details list, row 0 is the author, row 1 the post, and replies start at row 2. A
		// pull up adds the last 2 replies, for 14 rows. Tapping an avatar while logged out starts
		// TCLogin. After login, the avatars open the space of the author, id "3", and of the
		// replier, id "2".
		assertEquals("小红", text(row(details, R.id.detail_list, 0), R.id.detail_top_name));
		assertEquals("大家好，欢迎来到论坛，有问题可以在这里回复", text(row(details, R.id.detail_list, 1), R.id.detail_info_info));
		assertEquals(12, rows(details, R.id.detail_list));
		assertEquals("欢迎欢迎", text(row(details, R.id.detail_list, 2), R.id.detail_list_item_info));
		assertEquals("测试用户", text(row(details, R.id.detail_list, 2), R.id.detail_list_item_name));
		pullUp(details, R.id.detail_list);
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 14);
		assertEquals("收到", text(row(details, R.id.detail_list, 13), R.id.detail_list_item_info));
		row(details, R.id.detail_list, 0).findViewById(R.id.detail_top_touxiang).performClick();
		next(details, TCLogin.class);
		StandIn.login("test@example.com", "123456");
		row(details, R.id.detail_list, 0).findViewById(R.id.detail_top_touxiang).performClick();
		assertEquals("3", ((TCUser) next(details, TCOtherSpaceActivity.class).getSerializableExtra("otherUser")).getId());
		row(details, R.id.detail_list, 3).findViewById(R.id.detail_list_item_img).performClick();
		assertEquals("2", ((TCUser) next(details, TCOtherSpaceActivity.class).getSerializableExtra("otherUser")).getId());
		row(main, R.id.listview, 2).findViewById(R.id.forum_postlist_img).performClick();
		assertEquals("3", ((TCUser) next(main, TCOtherSpaceActivity.class).getSerializableExtra("otherUser")).getId());
	}

	@Test
	public void reply_loggedOutOpensLogin_emptyShowsToast_textIsListed() {
		openForum();
		TCDetailsActivity details = openPost(10).get();
		details.<EditText>findViewById(R.id.detail_reply).setText("沙发");
		details.findViewById(R.id.detail_huifu).performClick();
		next(details, TCLogin.class);
		StandIn.login("test@example.com", "123456");
		// A reply of only spaces is refused with a toast. A real reply becomes row 2 of the 3
		// rows, and the input box is cleared.
		details.<EditText>findViewById(R.id.detail_reply).setText("  ");
		details.findViewById(R.id.detail_huifu).performClick();
		assertEquals("请输入内容", toast());
		details.<EditText>findViewById(R.id.detail_reply).setText("沙发");
		details.findViewById(R.id.detail_huifu).performClick();
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 3);
		assertEquals("沙发", text(row(details, R.id.detail_list, 2), R.id.detail_list_item_info));
		assertEquals("", details.<EditText>findViewById(R.id.detail_reply).getText().toString());
	}

	@Test
	public void replyWithPicture_previewCanDropIt_thenTheReplyShowsIt() throws Exception {
		openForum();
		StandIn.login("test@example.com", "123456");
		ActivityController<TCDetailsActivity> c = openPost(10);
		TCDetailsActivity details = c.get();
		// Round 0 picks a picture from the gallery, taps it again to open the TCPhoto preview, and
		// drops it with the preview's right button. Cycling the details Activity through restart
		// must then leave the static bitmap null. Round 1 picks it again and keeps it for the
		// reply.
		for (int round = 0; round < 2; round++) {
			details.findViewById(R.id.detail_photo).performClick();
			// In the picture-source dialog, list item 1 is the gallery. Its ACTION_PICK Intent is
			// answered below with a file Uri.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
			File picked = new File(details.getCacheDir(), "picked.png");
			Files.write(picked.toPath(), seedFile("pic1.png"));
			shadowOf(details).receiveResult(next(details, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			assertNotNull(TCDetailsActivity.bitmap);
			if (round == 0) {
				details.findViewById(R.id.detail_photo).performClick();
				TCPhoto preview = Robolectric.buildActivity(TCPhoto.class, next(details, TCPhoto.class)).setup().get();
				preview.findViewById(R.id.tc_title_rightbt).performClick();
				assertTrue(preview.isFinishing());
				c.pause().stop().restart().start().resume();
				assertNull(TCDetailsActivity.bitmap);
			}
		}
		details.<EditText>findViewById(R.id.detail_reply).setText("看图");
		details.findViewById(R.id.detail_huifu).performClick();
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 3);
		View reply = row(details, R.id.detail_list, 2);
		assertEquals("看图", text(reply, R.id.detail_list_item_info));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.detail_list_item_photo).getVisibility());
	}

	@Test
	public void replyWithVoiceAndFaces() throws Exception {
		// StandIn.admin is given the query that sets the test account's level to 8. After that,
		// the faces button is expected to be visible on the reply bar.
		StandIn.admin("standin/scoreLevel?email=test@example.com&level=8");
		openForum();
		StandIn.login("test@example.com", "123456");
		TCDetailsActivity details = openPost(10).get();
		assertEquals(View.VISIBLE, details.findViewById(R.id.detail_biaoqing).getVisibility());
		details.findViewById(R.id.detail_biaoqing).performClick();
		StandIn.waitFor(() -> details.findViewById(R.id.forum_details_frame).getVisibility() == View.VISIBLE);
		StandIn.waitFor(() -> details.findViewById(R.id.forum_posting_gv1) != null);
		// Face 0 in the grid puts "[name]" into the reply, and the sent reply shows exactly that
		// text.
		details.<GridView>findViewById(R.id.forum_posting_gv1).performItemClick(null, 0, 0);
		details.findViewById(R.id.detail_huifu).performClick();
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 3);
		assertEquals("[" + Face1.faceNames[0] + "]", text(row(details, R.id.detail_list, 2), R.id.detail_list_item_info));

		details.findViewById(R.id.detail_qiehuan).performClick();
		View hold = details.findViewById(R.id.detail_reply_text);
		assertEquals("按住说话", ((TextView) hold).getText().toString());
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The recording file is written while the button is held, at the path the recorder would
		// write, before the release sends it.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.mp3"))) {
			out.write(seedFile("3-1700100000000-5.amr"));
		}
		// The hold lasts 2.1 seconds, so the voice row's length must read between 2' and 9'.
		Thread.sleep(2100);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 4);
		View voice = row(details, R.id.detail_list, 3);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.forum_detail_list_item_yuyin).getVisibility());
		assertTrue(text(voice, R.id.detail_list_item_yuyin_times).matches("[2-9]'"));
	}

	@Test
	public void like_raisesTheCount_andTheListShowsItGreyOnReturn() {
		openForum();
		StandIn.login("test@example.com", "123456");
		// The main screen is stopped before the details open, so the later restart passes through
		// onRestart, where the post list greys posts that have been viewed.
		mainController.pause().stop();
		ActivityController<TCDetailsActivity> c = openPost(10);
		TCDetailsActivity details = c.get();
		assertEquals("4", text(row(details, R.id.detail_list, 0), R.id.detail_top_zan_count));
		row(details, R.id.detail_list, 0).findViewById(R.id.detail_top_zan).performClick();
		StandIn.waitFor(() -> "5".equals(text(row(details, R.id.detail_list, 0), R.id.detail_top_zan_count)));
		c.pause().stop().destroy();
		mainController.restart().start().resume();
		View row = row(main, R.id.listview, 10);
		assertEquals("5", text(row, R.id.forum_postlist_item_lickCount));
		// The viewed post's text must have turned grey, alpha 100 over RGB 40, 40, 40. After a
		// manual refresh the like count must still be 5, so the like was saved on the server.
		assertEquals(Color.argb(100, 40, 40, 40), ((TextView) row.findViewById(R.id.forum_postlist_item_content)).getCurrentTextColor());
		main.findViewById(R.id.postbt_shuaxin).performClick();
		StandIn.waitFor(() -> rows(main, R.id.listview) == 12);
		assertEquals("5", text(row(main, R.id.listview, 10), R.id.forum_postlist_item_lickCount));
	}

	@Test
	public void photos_saveStoresThePageOnScreen_beforeAndAfterPagingForwardAndBack() {
		openForum();
		TCDetailsActivity details = openPost(3).get();
		// The third photo of post 3 opens the viewer on page 2 of 4. Save must store pic3 at
		// first, and again after the pager goes to page 3 and back. By then it holds pages 1 to 3
		// again, 3 children.
		row(details, R.id.detail_list, 1).findViewById(R.id.detail_info_photo3).performClick();
		TCShowPhotos photos = Robolectric.buildActivity(TCShowPhotos.class, next(details, TCShowPhotos.class)).setup().get();
		ViewPager pager = photos.findViewById(R.id.vote_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		StandIn.waitFor(() -> shown(pager));
		assertEquals(PIC3, saved(photos));
		pager.setCurrentItem(3);
		StandIn.waitFor(() -> shown(pager));
		pager.setCurrentItem(2);
		StandIn.waitFor(() -> pager.getChildCount() == 3 && shown(pager));
		assertEquals(PIC3, saved(photos));
	}

	/** The seed's pic3.png: the third picture of the post. */
	private static final int PIC3 = Color.rgb(120, 200, 110);

	/** Presses save in the viewer and gives back the colour of the picture it stored in the gallery (JPEG, so near). */
	private static int saved(TCShowPhotos photos) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ShadowContentResolver resolver = shadowOf(photos.getContentResolver());
		// The output stream is registered at the Uri the next insert is expected to get: the
		// number of inserts so far plus one. The gallery write made by pressing save then lands in
		// out.
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().size() + 1), out);
		photos.findViewById(R.id.tc_title_rightbt).performClick();
		assertEquals("保存到相册", toast());
		int c = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()).getPixel(8, 8);
		// Each channel is rounded to the nearest 10 to absorb JPEG drift. For example, a red of
		// 118 or 124 gives 120, and 125 gives 130.
		return Color.rgb((Color.red(c) + 5) / 10 * 10, (Color.green(c) + 5) / 10 * 10, (Color.blue(c) + 5) / 10 * 10);
	}

	/** Every page the pager holds shows its downloaded image. */
	private static boolean shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ImageView) pager.getChildAt(i).findViewById(R.id.forum_show_photo)).getDrawable() == null) {
				return false;
			}
		}
		// A pager with no pages yet counts as not shown, so the wait goes on until at least one
		// page exists.
		return pager.getChildCount() > 0;
	}

	@Test
	public void voiceBubbles_playOneAtATime() {
		openForum();
		TCDetailsActivity details = openPost(2).get();
		for (String name : new String[] { "3-1700100000000-5.amr", "4-1700100060000-8.amr" }) {
			// Both clips are given a length of 5000 ms at the addresses the app plays them from,
			// so the media player can prepare them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/files/" + name), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		View first = row(details, R.id.detail_list, 4).findViewById(R.id.forum_detail_list_item_yuyin);
		View second = row(details, R.id.detail_list, 5).findViewById(R.id.forum_detail_list_item_yuyin);
		assertEquals("5'", text(row(details, R.id.detail_list, 4), R.id.detail_list_item_yuyin_times));
		first.performClick();
		StandIn.waitFor(() -> first.findViewById(R.id.img_bubble_wave).getAnimation() != null);
		second.performClick();
		StandIn.waitFor(() -> second.findViewById(R.id.img_bubble_wave).getAnimation() != null);
		// Tapping the second bubble must stop the first bubble's wave animation, so only one clip
		// plays at a time.
		assertNull(first.findViewById(R.id.img_bubble_wave).getAnimation());
	}

	@Test
	public void communitiesPage_showsLikedAndOtherForums_aForumListsItsPosts_andATopicPostedThereIsStoredInIt() throws Exception {
		StandIn.login("test@example.com", "123456");
		openForum();
		((View) main.findViewById(R.id.tcmain_title1).getParent()).performClick();
		StandIn.waitFor(() -> main.<GridView>findViewById(R.id.gridview_buxihuan).getAdapter() != null);
		GridView liked = main.findViewById(R.id.gridview_1), others = main.findViewById(R.id.gridview_buxihuan);
		assertEquals(2, liked.getAdapter().getCount());
		assertEquals("综合论坛", text(liked.getAdapter().getView(0, null, liked), R.id.grid_item_title));
		assertEquals("2人喜欢", text(liked.getAdapter().getView(0, null, liked), R.id.grid_item_like));
		assertEquals(2, others.getAdapter().getCount());
		// The communities page has replaced the forum view in tonyview, so the post list cannot be
		// found.
		assertNull(main.findViewById(R.id.listview));
		others.performItemClick(null, 0, 0); // 仙侠
		// Tapping a forum starts TCMainActivity again. Delivering that Intent runs onNewIntent,
		// which rebuilds page 0 for the chosen forum with its 2 posts.
		mainController.newIntent(next(main, TCMainActivity.class));
		assertNotNull(main.findViewById(R.id.listview));
		assertNull(main.findViewById(R.id.gridview_1));
		StandIn.waitFor(() -> rows(main, R.id.listview) == 2);
		assertEquals("求一个好听的门派名字", text(row(main, R.id.listview, 0), R.id.forum_postlist_item_content));

		main.findViewById(R.id.postbt_fatie).performClick();
		TCPosting posting = StandIn.started(Robolectric.buildActivity(TCPosting.class, next(main, TCPosting.class)).setup().get());
		posting.<EditText>findViewById(R.id.posting_content).setText("道友们好");
		posting.findViewById(R.id.tc_title_rightbt).performClick();
		StandIn.waitFor(posting::isFinishing);
		// The admin query asks the server for the forum's post list, so the new topic must be its
		// newest post.
		JSONObject newest = new JSONObject(StandIn.admin("community/forum/postList?forumId=92015&areaId=1&page=1"))
				.getJSONObject("data").getJSONArray("postList").getJSONObject(0);
		assertEquals("道友们好", newest.getString("content"));
	}

	/** Opens the photo viewer on these pictures (full addresses) at page 0, as the details screen does. */
	private static TCShowPhotos openPhotos(String... urls) {
		// A null PATH and CURRENTITEM 0 open the viewer on the first URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCShowPhotos.class).putExtra("PATH", (String) null)
				.putExtra("CURRENTITEM", 0).putStringArrayListExtra("PHOTOS", new ArrayList<>(Arrays.asList(urls)));
		return Robolectric.buildActivity(TCShowPhotos.class, intent).setup().get();
	}

	private static final String FILES = "http://community-api.example/files/";

	@Test
	public void photos_aPageSwipedToBeforeItsImageArrived_isTheOneSaved() throws Exception {
		byte[] pic2 = seedFile("pic2.png");
		CountDownLatch swiped = new CountDownLatch(1);
		// Port 0 lets the system choose a free port. The handler blocks on the latch, so pic2 can
		// only arrive after the pager has moved to page 1.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				swiped.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, pic2.length);
			exchange.getResponseBody().write(pic2);
			exchange.close();
		});
		slow.start();
		try {
			TCShowPhotos photos = openPhotos(FILES + "pic1.png", "http://127.0.0.1:" + slow.getAddress().getPort() + "/pic2.png",
					FILES + "pic3.png", FILES + "pic4.png");
			ViewPager pager = photos.findViewById(R.id.vote_viewpager);
			StandIn.waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.forum_show_photo)).getDrawable() != null);
			pager.setCurrentItem(1);
			swiped.countDown();
			// Save must store pic2, the image that came in after the swipe, and not the page that
			// was current when loading began.
			StandIn.waitFor(() -> pager.getChildCount() == 3 && shown(pager));
			assertEquals(Color.rgb(90, 170, 230), saved(photos)); // pic2
		} finally {
			// The server is stopped in finally so that a failed assertion does not leave its port
			// and thread open.
			slow.stop(0);
		}
	}

	@Test
	public void photos_ofTwo_saveStoresTheSecondAfterSwipingToIt() {
		TCShowPhotos photos = openPhotos(FILES + "pic1.png", FILES + "pic3.png");
		ViewPager pager = photos.findViewById(R.id.vote_viewpager);
		// With two pictures the pager holds both pages, so swiping adds no new page, and save must
		// still follow the current item.
		StandIn.waitFor(() -> pager.getChildCount() == 2 && shown(pager));
		pager.setCurrentItem(1);
		assertEquals(PIC3, saved(photos));
	}

	@Test
	public void replyFaces_backspaceAfterABracketWithoutItsOpening_dropsOneCharacter() {
		StandIn.admin("standin/scoreLevel?email=test@example.com&level=8");
		openForum();
		StandIn.login("test@example.com", "123456");
		TCDetailsActivity details = openPost(10).get();
		details.findViewById(R.id.detail_biaoqing).performClick();
		StandIn.waitFor(() -> details.findViewById(R.id.forum_posting_gv1) != null);
		details.<EditText>findViewById(R.id.detail_reply).setText("好]");
		// Grid position 6 is the delete key on each face page. With "好]" and no matching "[", a
		// single character is removed, not a whole face code.
		details.<GridView>findViewById(R.id.forum_posting_gv1).performItemClick(null, 6, 6);
		assertEquals("好", details.<EditText>findViewById(R.id.detail_reply).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the bytes it is given
	public void replyPicture_fromAStreamThatTellsNoSize_isAttached() throws Exception {
		openForum();
		TCDetailsActivity details = openPost(10).get();
		details.findViewById(R.id.detail_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		Intent gallery = next(details, Intent.ACTION_PICK);
		Uri picked = details.getContentResolver().insert(gallery.getData(), new ContentValues());
		shadowOf(details.getContentResolver()).registerInputStream(picked, new FilterInputStream(new ByteArrayInputStream(seedFile("pic1.png"))) {
			@Override
			public int available() {
				// available() reports 0, so the app must read the picture without sizing its
				// buffer from available().
				return 0; // as a provider's pipe tells
			}
		});
		shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertNotNull(TCDetailsActivity.bitmap);
	}

	/** Switches the reply bar to voice and holds it a bit over two seconds; the recording is the file the recorder (a shadow) would write, or none. */
	private static void replyByVoice(TCDetailsActivity details, byte[] recording) throws Exception {
		details.findViewById(R.id.detail_qiehuan).performClick();
		View hold = details.findViewById(R.id.detail_reply_text);
		long t = SystemClock.uptimeMillis();
		// The file must appear after the press and before the release, as it would during real
		// recording. A null recording leaves no file, so the upload has nothing to send.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (recording != null) {
			Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.mp3").toPath(), recording);
		}
		Thread.sleep(2100);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void replyWithVoice_uploadFailing_closesTheWaitDialog() throws Exception {
		openForum();
		StandIn.login("test@example.com", "123456");
		TCDetailsActivity details = openPost(10).get();
		Dialog before = ShadowDialog.getLatestDialog();
		replyByVoice(details, null); // no recording file: the upload fails
		// A new dialog must have been shown after the press and closed again once the upload
		// failed.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void replyWithVoice_sent_leavesNoWaitDialogOnScreen() throws Exception {
		openForum();
		StandIn.login("test@example.com", "123456");
		TCDetailsActivity details = openPost(10).get();
		replyByVoice(details, seedFile("3-1700100000000-5.amr"));
		StandIn.waitFor(() -> rows(details, R.id.detail_list) == 3);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// After the voice reply is listed, no plain Dialog, the wait dialog's class, may still
			// be on screen.
			assertFalse(shown.getClass() == Dialog.class && shown.isShowing()); // a wait dialog
		}
	}
}
