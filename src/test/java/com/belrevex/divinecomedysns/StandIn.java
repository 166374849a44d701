package com.belrevex.divinecomedysns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import belrevex.community.login.TCLogin;
import belrevex.community.login.TCLoginStaticUtil;
import standin.StandInServer;

/** Shared test helper: starts the stand-in server with its seed data, and waits for replies on the main looper. */
public class StandIn {

	/** Starts the stand-in server (once per JVM), restores its seed data and grants what a targetSdk 17 install grants. */
	public static void start() {
		// Robolectric makes the external storage folder when it is first asked for; a worker thread of the previous
		// test may have asked after that test ended, which would hand this test the previous test's files.
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
		// The stored user lies in the files of TCLoginStaticUtil.activity: the previous test's Activity would show its user.
		TCLoginStaticUtil.activity = null;
		// The server must be up before the admin call below, because admin() reaches it over an
		// HTTP URL on localhost.
		StandInServer.start();
		// admin() throws RuntimeException when the route cannot be read, so a server that failed
		// to start stops the test here.
		admin("standin/reset");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Does what LoginingActivity does at the start for screens that a test opens directly. */
	public static <T extends Activity> T started(T activity) {
		// This replaces whatever activity start() or an earlier call stored, so the stored user is
		// read from and written to this activity's files.
		TCLoginStaticUtil.activity = activity;
		return activity;
	}

	/** Logs out, then logs in through the app's own TCLogin screen (社区 tab) and waits until that screen has stored the user and closed. */
	public static void login(String email, String password) {
		// With the user cleared first, the wait below cannot pass on the user left by an earlier
		// login.
		TCLoginStaticUtil.setLoginUser(null, null);
		// started() is needed because start() nulled TCLoginStaticUtil.activity, and the login
		// screen stores the user through it.
		TCLogin login = started(Robolectric.buildActivity(TCLogin.class).setup().get());
		((EditText) login.findViewById(R.id.tc_login_edit_email)).setText(email);
		((EditText) login.findViewById(R.id.tc_longin_edit_password)).setText(password);
		login.findViewById(R.id.tc_login_login).performClick();
		// The wait needs all three: the screen has closed, a user is stored, and it is the one
		// that was just logged in.
		waitFor(() -> login.isFinishing() && TCLoginStaticUtil.getLoginUser() != null
				&& email.equals(TCLoginStaticUtil.getLoginUser().getUser().getEmail()));
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline uses wall time, not the looper's clock; idleFor moves that clock 50 ms per
		// pass, so delays in app code run out faster than in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked after idling, so one that holds after the first pass
			// returns without sleeping.
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in server's reply");
			}
			try {
				// The real sleep gives worker threads time to post their results to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Presses the button and confirms the dialog that follows; gives back the dialog shown after that. */
	public static AlertDialog pressAndConfirm(View button) {
		// The click must show the confirm dialog at once; otherwise getLatestAlertDialog() gives
		// an earlier dialog or null.
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so that a dialog it shows is already up when it is
		// read below.
		shadowOf(Looper.getMainLooper()).idle();
		// This is the same confirm dialog when the press opened no new one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Drags a finger across the screen from fromX to toX, as the side menu's gesture sees it: along the title bar, so
	 * that a page's own touch handling (the forum list clears TCMainActivity.isHorizontalScrollView) takes no part.
	 */
	public static void drag(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, Y, 0));
		for (int i = 1; i <= 5; i++) {
			// For example, a drag from 20 to 260 moves through 68, 116, 164, 212 and 260, 20 ms
			// apart.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, Y, 0));
		}
		// UP comes 20 ms after the last MOVE, which is at t+100.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, Y, 0));
	}

	/**
	 * Used only by drag(): 20 pixels down from the top of the window.
	 */
	private static final int Y = 20;

	/** A finger moving vertically over the view, from fromY to toY (pulls a list's header or footer). */
	public static void pull(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 8; i++) {
			// Eight equal steps at x = 50; from 0 to 400 that is 50, 100, … 400, the last at
			// t+160.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Calls a route of the stand-in server directly (admin routes) and gives back the reply body. */
	public static String admin(String path) {
		// The path is appended as given, so callers must percent-encode query values themselves;
		// the stream is closed on return or on failure.
		try (InputStream in = new URL("http://localhost/" + path).openStream()) {
			// The "\\A" delimiter makes the whole body one token; an empty body makes next()
			// throw, and that is wrapped below.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
