/*
 * Covers the social side of the app under Robolectric against the StandIn server: the friends page
 * with its groups, paging footer, search and delete; private conversations; another user's page
 * and its friend button; and the user's own page with head photo, background, posts and profile
 * edits. openPage logs in when asked and opens a main-menu page by its tag. It keeps
 * mainController so tests can pause and resume the main screen to make it show what changed.
 * follow turns the Intent a screen started into a running Activity, so flows can span several
 * screens. Server state is read directly through StandIn.admin in user and relation, and
 * "standin/reset" ends the session to provoke refused requests.
 */
package com.belrevex.divinecomedysns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import belrevex.community.forum.TCDetailsActivity;
import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import belrevex.community.model.TCParseJsonToObject;
import belrevex.community.model.TCPostList;
import belrevex.community.model.TCUser;
import belrevex.community.news.TCNewsSixin;
import belrevex.community.personspace.TCOtherSpaceActivity;
import belrevex.community.personspace.TCPersonBackImg;
import belrevex.community.personspace.TCPersonFatieActivity;
import belrevex.community.personspace.TCPersonModify;
import belrevex.community.personspace.TCSignationActivity;
import belrevex.community.util.PullToRefreshView;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Kept alongside main so tests can drive lifecycle steps such as pause().resume() on the same
	 * screen.
	 */
	private ActivityController<TCMainActivity> mainController;
	private TCMainActivity main;

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Logs in as the test user and opens menu page n (2 my page, 3 friends) of the main screen. */
	private void openPage(int n, boolean login) {
		if (login) {
			StandIn.login("test@example.com", "123456");
		}
		mainController = Robolectric.buildActivity(TCMainActivity.class).setup();
		main = StandIn.started(mainController.get());
		// Menu entries are found by their tag, which is the page number as text.
		main.getWindow().getDecorView().findViewWithTag(String.valueOf(n)).performClick();
		// Runs the main looper so work posted by the page click finishes before the caller looks
		// at the page.
		ShadowLooper.idleMainLooper();
	}

	private ExpandableListView friends() {
		openPage(3, true);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		// The adapter appears once the friend list reply is handled, so it is awaited before any
		// group is read.
		StandIn.waitFor(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	private static String toast() {
		// Assumes a toast has been shown. With none, getLatestToast returns null and this call
		// throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Starts the Activity the screen started, as Android would. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the next started Intent and checks its target class before building the screen
		// from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return StandIn.started(Robolectric.buildActivity(expected, intent).setup().get());
	}

	private static TCUser user(String id) throws Exception {
		// Reads the friend record from the server's reply for the id and parses it into TCUser, so
		// it can be put in an Intent extra.
		JSONObject data = new JSONObject(StandIn.admin("community/user/getFriendInfo?friendId=" + id)).getJSONObject("data");
		return (TCUser) TCParseJsonToObject.fromJsonToObject(data.getJSONObject("friend"), TCUser.class);
	}

	@Test
	public void friendsPageShowsBothGroupsAndPagesByTheFooter() {
		ExpandableListView list = friends();
		// Group 0 holds one friend and group 1 the five of its first page. The group header's
		// count shows 6, which is more than the rows loaded so far.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));
		View header = list.getExpandableListAdapter().getGroupView(1, true, null, list);
		assertEquals("游戏好友", text(header.findViewById(R.id.namegroup)));
		assertEquals("6", text(header.findViewById(R.id.number)));

		// Scrolls to the end, and waits until no further scroll is possible, so the pull below
		// starts at the bottom where the footer loads.
		list.setSelection(6);
		StandIn.waitFor(() -> !list.canScrollVertically(1));
		// This pull loads page two, which brings group 1 to its full six rows and hides the
		// footer.
		StandIn.pull(main.findViewById(R.id.friend_pulltorefreshview), 300, 50);
		StandIn.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 6);
		assertEquals(View.GONE, main.findViewById(R.id.pull_to_refresh_footer).getVisibility());

		// The title's right button reloads the list. After its dialog closes, group 1 is back to
		// the five rows of the first page.
		main.findViewById(R.id.tc_title_rightbt).performClick();
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void searchListsMatchesAndDeleteRemovesTheFriend() {
		ExpandableListView list = friends();
		EditText search = (EditText) main.findViewById(R.id.edit_search);
		ListView results = (ListView) main.findViewById(R.id.acbuwa_list);
		search.setText("小");
		// Typing filters the friends: the results list must become visible with three matches, and
		// the grouped list is hidden.
		StandIn.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 3);
		assertEquals(View.GONE, list.getVisibility());
		search.getText().clear(); // deleting the text hides the results, as the clear button does
		assertEquals(View.GONE, results.getVisibility());
		// The clear button brings the grouped list back, and the hint reports how many friends the
		// search found.
		main.findViewById(R.id.btn_clean_search).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("共找到3位好友", search.getHint().toString());

		// long-press 小红 (group 1, first child) and pick 删除 in the context menu
		StandIn.waitFor(() -> list.getChildCount() > 2);
		// Turns the packed (group 1, child 0) position into a flat position, then subtracts the
		// first visible position to get the index of the child view on screen.
		View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)) - list.getFirstVisiblePosition());
		assertEquals("小红", text(row.findViewById(R.id.name)));
		list.showContextMenuForChild(row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The group must shrink by one, and the server must report relation "0" for friend id 3,
		// the deleted row.
		StandIn.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 4);
		assertEquals("0", relation("3"));
	}

	/** What the friend is to the logged-in user on the stand-in: "0" none, "1" friend, "2" special. */
	private static String relation(String friendId) {
		try {
			// The session id makes the server answer relative to the logged-in user. Checked
			// exceptions are rethrown unchecked so callers need not declare them.
			return new JSONObject(StandIn.admin("community/user/getFriendInfo?friendId=" + friendId + "&sessionId="
					+ TCLoginStaticUtil.getSessionId())).getJSONObject("data").getString("friendRelation");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void longPressOnASearchResultOffersTheDeleteWithoutOpeningTheProfile() {
		friends();
		ListView results = (ListView) main.findViewById(R.id.acbuwa_list);
		((EditText) main.findViewById(R.id.edit_search)).setText("小");
		StandIn.waitFor(() -> results.getChildCount() == 3);
		View row = results.getChildAt(0);
		// A real touch sequence at one point: down, then the main looper is advanced by twice the
		// long-press timeout so the long press fires, then up.
		long t = SystemClock.uptimeMillis();
		results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, row.getTop() + 10, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		results.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, row.getTop() + 10, 0));
		ShadowLooper.idleMainLooper();
		// A dialog must be showing, and the up must not also have opened the profile.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void reloadedFriendsOpenAGroupBeforeTheirRepliesCome() {
		ExpandableListView list = friends();
		// Group 0 is expanded while the reload started by the right button is still running. Once
		// the reload's dialog closes, group 0 must still hold its one child.
		main.findViewById(R.id.tc_title_rightbt).performClick();
		list.expandGroup(0);
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void aFooterPageThatFailedIsLoadedByTheNextPull() {
		ExpandableListView list = friends();
		list.setSelection(6);
		StandIn.waitFor(() -> !list.canScrollVertically(1));
		StandIn.admin("standin/reset"); // the session ends: page 2 is refused
		StandIn.pull(main.findViewById(R.id.friend_pulltorefreshview), 300, 50);
		// The refused page shows a failure toast, read through ShadowToast's text getter.
		StandIn.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// After logging in again, the next pull must still load page two, so the failed page was
		// not counted as loaded.
		StandIn.login("test@example.com", "123456");
		StandIn.pull(main.findViewById(R.id.friend_pulltorefreshview), 300, 50);
		StandIn.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 6);
	}

	@Test
	public void loggedOutFriendsPageSaysSo() {
		openPage(3, false);
		// Without a login, the friends page shows a not-logged-in toast instead of a list.
		assertEquals("用户未登录", toast());
	}

	@Test
	public void messageIconOpensTheConversationWhichPagesAndSends() {
		ExpandableListView list = friends();
		list.expandGroup(0);
		// The child view is built fresh from the adapter, so its message icon can be clicked
		// without laying out the list.
		View xiaoming = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		xiaoming.findViewById(R.id.jiahaoyou).performClick();
		TCNewsSixin sixin = follow(main, TCNewsSixin.class);
		ListView talk = (ListView) sixin.findViewById(R.id.news_sixin_listview);
		StandIn.waitFor(() -> talk.getAdapter().getCount() == 5 + 2);
		assertEquals("与小明对话中", text(sixin.findViewById(R.id.tc_title)));

		// From the top of the conversation, a pull adds two more messages to the adapter.
		talk.setSelection(0);
		StandIn.pull(talk, 50, 500);
		StandIn.waitFor(() -> talk.getAdapter().getCount() == 7 + 2);
		assertEquals("在吗？", text(talk.getAdapter().getView(1, null, talk).findViewById(R.id.news_sixin_listitem_info_a)));

		// Sending with an empty reply field only shows a toast.
		sixin.findViewById(R.id.news_sixin_list_huifu).performClick();
		assertEquals("请输入要发送的内容", toast());
		((EditText) sixin.findViewById(R.id.news_sixin_list_reply)).setText("明天见");
		sixin.findViewById(R.id.news_sixin_list_huifu).performClick();
		// After sending, the adapter count returns to the first-page figure, and row 5 shows the
		// sent text in its info_b view.
		StandIn.waitFor(() -> talk.getAdapter().getCount() == 5 + 2
				&& "明天见".equals(text(talk.getAdapter().getView(5, null, talk).findViewById(R.id.news_sixin_listitem_info_b))));
	}

	@Test
	public void aRefreshedConversationStaysOnScreenWhenItsReplyFails() throws Exception {
		StandIn.login("test@example.com", "123456");
		// Opens the conversation directly, with the user fetched from the server as the SIXIN
		// extra.
		Intent xiaoming = new Intent().putExtra("SIXIN", user("2"));
		TCNewsSixin sixin = StandIn.started(Robolectric.buildActivity(TCNewsSixin.class, xiaoming).setup().get());
		ListView talk = (ListView) sixin.findViewById(R.id.news_sixin_listview);
		StandIn.waitFor(() -> talk.getAdapter().getCount() == 5 + 2);
		talk.setSelection(0);
		// With the session ended, the right button's reload is refused while a short pull is also
		// under way. Once the dialog closes, the adapter must still report two rows.
		StandIn.admin("standin/reset"); // the session ends: the reload is refused
		sixin.findViewById(R.id.tc_title_rightbt).performClick();
		StandIn.pull(talk, 50, 100); // a short drag while the reload is on its way
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, talk.getAdapter().getCount());
	}

	@Test
	public void otherUsersPageShowsTheirForumsAndSetsTheFriendButton() throws Exception {
		ExpandableListView list = friends();
		// Clicks group 1's first child by its flat position, which opens that user's page.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		TCOtherSpaceActivity space = follow(main, TCOtherSpaceActivity.class);
		LinearLayout forums = (LinearLayout) space.findViewById(R.id.person_viewcontroller_games2);
		TextView button = (TextView) space.findViewById(R.id.person_mypost_text2);
		// The page is ready once the one forum is listed and the friend button shows its first
		// label.
		StandIn.waitFor(() -> forums.getChildCount() == 1 && "特别好友".equals(button.getText().toString()));
		assertEquals("小红", text(space.findViewById(R.id.person_sign_text2)));

		// Tapping the button changes its label, and the server must then record relation "2" for
		// friend id 3.
		space.findViewById(R.id.personfatielinear2).performClick();
		StandIn.waitFor(() -> "取消设置".equals(button.getText().toString()));
		assertEquals("2", relation("3"));
		// The other row opens a conversation with this user.
		space.findViewById(R.id.personhuitielinear2).performClick();
		assertEquals(TCNewsSixin.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());

		// A user who is not a friend, opened directly with the otherUser extra.
		Intent stranger = new Intent(main, TCOtherSpaceActivity.class).putExtra("otherUser", user("5"));
		TCOtherSpaceActivity lili = StandIn.started(Robolectric.buildActivity(TCOtherSpaceActivity.class, stranger).setup().get());
		assertEquals("加为好友", text(lili.findViewById(R.id.person_mypost_text2)));
		// the button answers once the relation has come; one tap, and its reply is awaited before the test ends
		StandIn.waitFor(() -> ReflectionHelpers.getField(lili, "some") != null && !ShadowDialog.getLatestDialog().isShowing());
		lili.findViewById(R.id.personfatielinear2).performClick();
		// The wait checks the toast's text, so it ends on the success message and not on an
		// earlier toast.
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && "好友请求发送成功！".equals(toast()));
	}

	@Test
	public void myPageShowsMeSharesAndUploadsANewHeadPhoto() throws Exception {
		openPage(2, true);
		LinearLayout forums = (LinearLayout) main.findViewById(R.id.person_viewcontroller_games);
		// Two listed forums show that the page's replies have arrived.
		StandIn.waitFor(() -> forums.getChildCount() == 2);
		assertEquals("测试用户", text(main.findViewById(R.id.person_sign_text)));
		assertEquals("(5级)", text(main.findViewById(R.id.dengji)));
		assertTrue(text(main.findViewById(R.id.person_age_text)).endsWith("岁  魔羯座  北京"));
		assertEquals("一起来玩吧", text(main.findViewById(R.id.personqianming)));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		// Registers MediaScanner under the MediaStore authority, so the platform's calls to the
		// media provider reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		main.findViewById(R.id.imageView3).performClick();
		// Item 0 of the photo dialog starts the camera for a result.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 64x64 PNG to the file path the main screen handed the camera, as if a photo had
		// been taken.
		try (FileOutputStream out = new FileOutputStream(TCMainActivity.mFilePath)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns RESULT_OK with no data Intent, so the screen has only that file to work from.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload replaces the stored user's head image path, so the wait ends once it no
		// longer ends with head1.png.
		StandIn.waitFor(() -> !TCLoginStaticUtil.getLoginUser().getUser().getHeadImage().endsWith("head1.png"));
		assertTrue(((ImageView) main.findViewById(R.id.imageView3)).getDrawable() instanceof BitmapDrawable);

		// In the right button's menu, item 0 followed by item 0 of the next dialog starts an
		// ACTION_SENDTO Intent.
		main.findViewById(R.id.tc_title_rightbt).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
		// Item 1 of the same menu opens TCPersonModify.
		main.findViewById(R.id.tc_title_rightbt).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(TCPersonModify.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPageOfflineSaysSoAndStopsWaiting() {
		StandIn.login("test@example.com", "123456");
		// Marks the active network as disconnected Wi-Fi before the page opens.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The login already happened above, so openPage is told not to log in again.
		openPage(2, false);
		// The network error text must come from resources, and any loading dialog must be closed.
		assertEquals(main.getString(R.string.net_exception), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void headPhotoFromTheGalleryListsThePhonesPictures() {
		openPage(2, true);
		LinearLayout forums = (LinearLayout) main.findViewById(R.id.person_viewcontroller_games);
		StandIn.waitFor(() -> forums.getChildCount() == 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.imageView3).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Item 1 of the photo dialog picks from the gallery: the Intent's data is the external
		// images content URI.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(main).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void loggedOutMyPageOpensTheLogin() {
		openPage(2, false);
		// Without a login, my page sends the user to TCLogin.
		assertEquals(TCLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenBackgroundIsSavedAndShownOnMyPage() {
		openPage(2, true);
		main.findViewById(R.id.imageView1).performClick();
		// The background choices are found by tag inside the content view, and tag "5" is picked.
		TCPersonBackImg backImg = follow(main, TCPersonBackImg.class);
		((ViewGroup) backImg.findViewById(android.R.id.content)).findViewWithTag("5").performClick();
		StandIn.waitFor(backImg::isFinishing);
		// Once the screen finishes, the stored user's background id must be "5".
		assertEquals("5", TCLoginStaticUtil.getLoginUser().getUser().getBackgroundImageId());
		// Pausing and resuming the main screen makes it apply the new background, which is checked
		// by the drawable's resource id.
		mainController.pause().resume();
		assertEquals(R.drawable.space_bg_dahaibig,
				shadowOf(main.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void myPostsAndRepliesListAndOpenThePost() {
		StandIn.login("test@example.com", "123456");
		// The fatie extra selects the list: 0 gives the user's five posts here, 1 the two replies
		// below.
		Intent posts = new Intent().putExtra("fatie", 0);
		TCPersonFatieActivity mine = StandIn.started(Robolectric.buildActivity(TCPersonFatieActivity.class, posts).setup().get());
		ListView list = (ListView) mine.findViewById(R.id.person_fatielist);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("风景截图四连发", text(list.getAdapter().getView(0, null, list).findViewById(R.id.fatieTextView1)));
		// Clicking row 0 opens the post details, with that post as the postList extra.
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(mine).getNextStartedActivity();
		assertEquals(TCDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("25", ((TCPostList) details.getSerializableExtra("postList")).getId());

		Intent replies = new Intent().putExtra("fatie", 1);
		TCPersonFatieActivity myReplies = Robolectric.buildActivity(TCPersonFatieActivity.class, replies).setup().get();
		ListView replied = (ListView) myReplies.findViewById(R.id.person_fatielist);
		StandIn.waitFor(() -> replied.getAdapter().getCount() == 2);
	}

	@Test
	public void editedProfileAndSignatureAreSavedAndShownOnMyPage() {
		openPage(2, true);
		main.findViewById(R.id.tc_title_rightbt).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		TCPersonModify modify = follow(main, TCPersonModify.class);
		// The address row opens a dialog. Its EditText is found by walking the dialog's view tree
		// with findEditText, then confirmed with the positive button.
		modify.findViewById(R.id.person_modify_address).performClick();
		AlertDialog place = (AlertDialog) ShadowDialog.getLatestDialog();
		findEditText(place.getWindow().getDecorView()).setText("上海");
		place.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving with the right button must end with the screen finishing.
		modify.findViewById(R.id.tc_title_rightbt).performClick();
		StandIn.waitFor(modify::isFinishing);

		main.findViewById(R.id.person_qianmingbeijing).performClick();
		TCSignationActivity sign = follow(main, TCSignationActivity.class);
		((EditText) sign.findViewById(R.id.space_signation_editText1)).setText("新的签名");
		sign.findViewById(R.id.tc_title_rightbt).performClick();
		StandIn.waitFor(sign::isFinishing);

		// Pausing and resuming make the main screen show the new signature and the new address.
		mainController.pause().resume();
		assertEquals("新的签名", text(main.findViewById(R.id.personqianming)));
		assertTrue(text(main.findViewById(R.id.person_age_text)).endsWith("上海"));
	}

	/** Android's media provider, which the platform asks to scan the camera's file:// output; it finds nothing here. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		/**
		 * Returning true reports the provider as loaded, so it can receive calls.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A depth-first search that returns the view itself if it is an EditText, else the first
	 * EditText among its descendants, else null.
	 */
	private static EditText findEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
