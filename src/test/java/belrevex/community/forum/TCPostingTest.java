/*
 * Drives the posting screen, TCPosting, through Robolectric and checks its results against the
 * forum's post list and files, which StandIn.admin reads. Each test logs in, opens the screen with
 * open() or from the main page's Post button, adds content through the same clicks a user makes,
 * and sends it. Helpers pick a gallery JPEG, hold the record button, open the picture viewer or
 * replay a camera result. The controller field and TCPosting's static bitmapList and isTijiao
 * carry state across steps. The main looper is advanced by hand with idle() so that delayed UI
 * work runs.
 */
package belrevex.community.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.divinecomedysns.R;
import com.belrevex.divinecomedysns.StandIn;
import com.belrevex.divinecomedysns.TCMainActivity;

import belrevex.community.publicUtil.config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Posting a topic (TCPosting): text, pictures, voice and faces, as the forum page's Post button opens it. */
@RunWith(RobolectricTestRunner.class)
public class TCPostingTest {

	/**
	 * Set by open() or by the first test; deletePicture and cameraAnswersAfterRecreation reuse it,
	 * so one of those must run first.
	 */
	private ActivityController<TCPosting> controller;

	@Before
	public void setUp() {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The areaId and forumId extras match the query in newestPost, so a post sent from this screen
	 * is the one newestPost reads back.
	 */
	private TCPosting open() {
		Intent intent = new Intent().putExtra("areaId", "1").putExtra("forumId", "92013");
		controller = Robolectric.buildActivity(TCPosting.class, intent).setup();
		return StandIn.started(controller.get());
	}

	/**
	 * Advances the paused main looper's clock by ms, so delayed runnables due within that time
	 * run; idle(0) runs only what is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Reads the text from the toast's custom view, not from the toast itself; if no toast has been
	 * shown, getLatestToast returns null and this throws.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.uti_jiangshi_textview)).getText().toString();
	}

	private static EditText content(Activity a) {
		return (EditText) a.findViewById(R.id.posting_content);
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Adds a picture: the add-picture dialog's gallery item, and a gallery that picks a JPEG it holds. */
	private static void pickPicture(TCPosting p) throws Exception {
		// Item 1 of the add-picture dialog is the gallery; the gallery intent is then taken from
		// the activity's pending results.
		p.findViewById(R.id.posting_l1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts a row under the gallery intent's data URI to get a content URI that the picked
		// JPEG can be read from.
		Uri picked = p.getContentResolver().insert(gallery.getData(), picture);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 40 by 30 JPEG, small enough to decode quickly in the test.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(p.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		// Delivers RESULT_OK with the picked URI to the screen's onActivityResult, as the gallery
		// would.
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Holds the record button for a bit over the given seconds; the file is what the recorder (a shadow) would write. */
	private static File record(TCPosting p, int seconds) throws Exception {
		// For example, seconds 2 gives 2300 ms and seconds 0 gives 300 ms; the extra 300 ms keeps
		// the whole-second count from falling short.
		long ms = seconds * 1000 + 300;
		View button = p.findViewById(R.id.posting_l2);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(ms); // the screen times the recording by the wall clock
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
		// Lets the screen's delayed updates after ACTION_UP run before the caller checks the
		// views.
		idle(600);
		File file = new File(Environment.getExternalStorageDirectory(), "audiorecordtest.mp3");
		// Puts a file at the path the recorder writes to, so later playback and upload find
		// something to read.
		Files.write(file.toPath(), "#!AMR\n".getBytes());
		return file;
	}

	/** The newest post of the forum page's list (community/forum/postList, which ForumRoutes answers). */
	private static JSONObject newestPost() throws Exception {
		String list = StandIn.admin("community/forum/postList?forumId=92013&areaId=1&page=1");
		return new JSONObject(list).getJSONObject("data").getJSONArray("postList").getJSONObject(0);
	}

	private static void send(TCPosting p) {
		p.findViewById(R.id.tc_title_rightbt).performClick();
		// Blocks until the screen finishes after sending; isTijiao is a static flag on TCPosting
		// that must be set by then.
		StandIn.waitFor(p::isFinishing);
		assertTrue(TCPosting.isTijiao);
	}

	/** Row i of the forum page's list (after its pull header: rows 0 and 1 are the top posts, 2 the newest). */
	private static View row(Activity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Adapter position i + 1 skips the pull header at position 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void textPicturesAndVoice_fromTheForumPage_headTheList_andPostingAgainWaits() throws Exception {
		// config.isFlow is static and is not reset by setUp, so later tests see 0 as well.
		config.isFlow = 0; // pictures shown in the list
		StandIn.login("test@example.com", "123456");
		ActivityController<TCMainActivity> mainController = Robolectric.buildActivity(TCMainActivity.class).setup();
		TCMainActivity main = StandIn.started(mainController.get());
		StandIn.waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getAdapter() != null);
		main.findViewById(R.id.postbt_fatie).performClick();
		Intent posting = shadowOf(main).getNextStartedActivity();
		assertEquals(TCPosting.class.getName(), posting.getComponent().getClassName());
		// Stopping the main page here lets its restart below reload the list with the new post.
		mainController.pause().stop();
		controller = Robolectric.buildActivity(TCPosting.class, posting).setup();
		TCPosting p = StandIn.started(controller.get());
		assertEquals("发帖", ((TextView) p.findViewById(R.id.tc_title)).getText().toString());
		assertEquals(View.GONE, visibility(p, R.id.posting_l3)); // faces from level 8, this user is 5
		content(p).setText("今天的截图");
		pickPicture(p);
		pickPicture(p);
		assertEquals(View.VISIBLE, visibility(p, R.id.posting_photo2));
		assertEquals(View.GONE, visibility(p, R.id.posting_photo3));
		record(p, 2);
		send(p);
		// Two picked pictures give two comma-separated names; images[1] must name a file the admin
		// endpoint returns with content.
		String[] images = newestPost().getString("images").split(",");
		assertEquals(2, images.length);
		assertTrue(StandIn.admin("files/" + images[1]).length() > 0);

		mainController.restart().start().resume();
		StandIn.waitFor(() -> "今天的截图".equals(text(row(main, 2), R.id.forum_postlist_item_content)));
		assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.forum_postlist_info_photo2).getVisibility());
		assertEquals(View.GONE, row(main, 2).findViewById(R.id.forum_postlist_info_photo3).getVisibility());
		// The voice length shown in the list comes from record(p, 2), which held the button for
		// 2300 ms.
		assertEquals("2'", text(row(main, 2), R.id.forum_postlist_voice_times));
		main.findViewById(R.id.postbt_fatie).performClick();
		// Posting again right after a send is refused with a toast, because the time of the last
		// post has been stored.
		assertEquals("发帖过于频繁，让手指放松一下吧", toast());
	}

	@Test
	public void emptyPostShowsTheToast_backWithTextAsksFirst() {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		p.findViewById(R.id.tc_title_rightbt).performClick();
		assertEquals("请输入内容", toast());
		assertFalse(p.isFinishing());
		// The FATIE_TIME preference holds the last post time; an empty post that was refused
		// leaves it unset.
		assertEquals(null, p.getSharedPreferences("FATIE_TIME", 0).getString("TIME_AGO", null)); // nothing sent: no wait

		content(p).setText("还没写完");
		p.findViewById(R.id.tc_title_imgleft1).performClick();
		assertFalse(p.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内容尚未发送，确定要退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button of the confirmation dialog is the one that leaves; the finish is
		// posted, so idle(0) runs it before the check.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(p.isFinishing());
	}

	@Test
	public void facesFromLevel8() throws Exception {
		// Raises the user's level to 8 before login so the face button is shown.
		StandIn.admin("standin/scoreLevel?email=test@example.com&level=8");
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		ImageView faces = (ImageView) p.findViewById(R.id.posting_l3);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performClick();
		idle(600);
		assertEquals(View.VISIBLE, visibility(p, R.id.forum_posting_frame));
		content(p).setText("好");
		GridView page1 = (GridView) p.findViewById(R.id.forum_posting_gv1);
		// Grid positions 1 and 0 insert the tokens for smiley_1 and smiley_0, each drawn with an
		// ImageSpan, hence two spans.
		page1.performItemClick(null, 1, 1);
		page1.performItemClick(null, 0, 0);
		assertEquals("好[smiley_1][smiley_0]", content(p).getText().toString());
		assertEquals(2, content(p).getText().getSpans(0, content(p).length(), ImageSpan.class).length);
		// Position 6 acts as delete: it removes the whole last token, leaving one face.
		page1.performItemClick(null, 6, 6);
		assertEquals("好[smiley_1]", content(p).getText().toString());
		send(p);
		assertEquals("好[smiley_1]", newestPost().getString("content"));
	}

	/** Opens the viewer on thumbnail slot i and deletes the picture it shows; back in TCPosting it is gone. */
	private void deletePicture(TCPosting p, int slot) {
		p.findViewById(slot).performClick();
		Intent viewer = shadowOf(p).getNextStartedActivity();
		assertEquals(TCPhotos.class.getName(), viewer.getComponent().getClassName());
		// The viewer works on TCPosting's static bitmapList, so deleting here changes the list the
		// posting screen shows.
		TCPhotos photos = Robolectric.buildActivity(TCPhotos.class, viewer).setup().get();
		photos.findViewById(R.id.tc_title_rightbt).performClick();
		assertTrue(photos.isFinishing());
		// Cycles the posting screen through stop and resume so it redraws its thumbnails from
		// bitmapList.
		controller.pause().stop().restart().start().resume();
	}

	@Test
	public void picturesViewer_deletesOne_andAllDeletedPostsWithoutPictures() throws Exception {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		pickPicture(p);
		pickPicture(p);
		Bitmap first = TCPosting.bitmapList.get(0);
		deletePicture(p, R.id.posting_photo2);
		assertEquals(1, TCPosting.bitmapList.size());
		// Deleting the second picture leaves the first Bitmap in place as the same object.
		assertSame(first, TCPosting.bitmapList.get(0));
		assertEquals(View.VISIBLE, visibility(p, R.id.posting_photo1));
		assertEquals(View.GONE, visibility(p, R.id.posting_photo2));
		deletePicture(p, R.id.posting_photo1);
		assertEquals(View.GONE, visibility(p, R.id.posting_photo1));
		content(p).setText("图片都删了");
		send(p);
		assertEquals("图片都删了", newestPost().getString("content"));
		// With every picture deleted, the post is sent with no images value at all.
		assertTrue(newestPost().isNull("images"));
	}

	@Test
	public void voice_holdToRecordPlayAndRecordAgain() throws Exception {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		// Zero seconds means a 300 ms hold, which the screen refuses as too short and shows no
		// playback frame.
		record(p, 0);
		assertEquals("时间太短", toast());
		assertEquals(View.GONE, visibility(p, R.id.posting_bofang_frame));

		File file = record(p, 3);
		assertEquals("3'", ((TextView) p.findViewById(R.id.posting_bofang_time)).getText().toString());
		assertEquals(View.VISIBLE, visibility(p, R.id.posting_bofang_frame));
		assertEquals(View.GONE, visibility(p, R.id.posting_tianjiayuyin));

		// Registers a 3000 ms duration for the recorded file's path, so the shadow player can play
		// it and then complete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView play = (ImageView) p.findViewById(R.id.posting_bofang);
		play.performClick();
		assertEquals(R.drawable.shengyin_anim, shadowOf(play.getDrawable()).getCreatedFromResId());
		// 3500 ms passes the 3000 ms end, so the completion handler sets the play icon back from
		// the animation.
		idle(3500);
		assertEquals(R.drawable.bofang_selector, shadowOf(play.getDrawable()).getCreatedFromResId());

		// Re-record hides playback and shows the add-voice control again; a new recording then
		// replaces the length.
		p.findViewById(R.id.posting_chonglu).performClick();
		assertEquals(View.GONE, visibility(p, R.id.posting_bofang_frame));
		assertEquals(View.VISIBLE, visibility(p, R.id.posting_tianjiayuyin));
		record(p, 2);
		assertEquals("2'", ((TextView) p.findViewById(R.id.posting_bofang_time)).getText().toString());
	}

	@Test
	public void galleryOpensTheUsersPictures() {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		p.findViewById(R.id.posting_l1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(p).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the bytes it is given
	public void pictureFromAStreamThatTellsNoSize_isAdded() throws Exception {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		p.findViewById(R.id.posting_l1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		Uri picked = p.getContentResolver().insert(gallery.getData(), new ContentValues());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// available() returns 0 while the bytes are still there, so reading must not rely on it
		// for the size.
		shadowOf(p.getContentResolver()).registerInputStream(picked, new FilterInputStream(new ByteArrayInputStream(jpeg.toByteArray())) {
			@Override
			public int available() {
				return 0; // as a provider's pipe tells
			}
		});
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, visibility(p, R.id.posting_photo1));
	}

	/**
	 * The screen as the system gives it back after recreating it while the camera ran: the camera's answer (request
	 * code 0) reaches a new instance, which no longer knows the file it had handed the camera.
	 */
	private TCPosting cameraAnswersAfterRecreation(Intent answer) {
		// recreate() gives a new TCPosting instance, which is then sent the camera's result
		// directly under request code 0.
		TCPosting p = StandIn.started(controller.recreate().get());
		shadowOf(p).callOnActivityResult(0, Activity.RESULT_OK, answer);
		return p;
	}

	@Test
	public void cameraAnswerWithoutExtras_leavesThePostAsItWas() {
		StandIn.login("test@example.com", "123456");
		open();
		// An empty intent with no extras adds no thumbnail.
		TCPosting p = cameraAnswersAfterRecreation(new Intent());
		assertEquals(View.GONE, visibility(p, R.id.posting_photo1));
	}

	@Test
	public void cameraPictureLost_addsNoPicture_andTheOnePickedNextIsPosted() throws Exception {
		StandIn.login("test@example.com", "123456");
		open();
		// A null result intent also adds nothing, and a gallery pick afterwards still yields
		// exactly one posted image.
		TCPosting p = cameraAnswersAfterRecreation(null);
		pickPicture(p);
		content(p).setText("一张图");
		send(p);
		assertEquals(1, newestPost().getString("images").split(",").length);
	}

	@Test
	public void networkLostWhileThePictureUploads_endsWithTheFailureToast() throws Exception {
		StandIn.login("test@example.com", "123456");
		TCPosting p = open();
		pickPicture(p);
		content(p).setText("断网了");
		// The send starts first; the network is then dropped while the picture upload is running.
		p.findViewById(R.id.tc_title_rightbt).performClick();
		ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		// The screen still finishes after the failed upload, and the last toast reports the
		// failure.
		StandIn.waitFor(p::isFinishing);
		assertEquals("上传失败，请重新上传！", toast());
	}
}
