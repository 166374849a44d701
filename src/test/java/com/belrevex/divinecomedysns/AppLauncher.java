/*
 * Runs the app from its launcher Intent under Robolectric, with native graphics and Chinese-locale
 * resources, as one test that records instead of asserting. The flow goes from the splash screen,
 * to the main screen built from the Intent the splash starts, to that screen after a drag. show
 * renders and prints each state, walking the views through collect.
 */
package com.belrevex.divinecomedysns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would, under Robolectric, against the stand-in server
 * (mvn -q test -Dtest=AppLauncher). Saves a PNG of each screen to target/screens/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandIn.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoginingActivity splash = Robolectric.buildActivity(LoginingActivity.class, launcher).setup().get();
		show(splash, "1-splash");
		// Waits until the splash has started its next Activity. peek leaves the Intent in place
		// for getNextStartedActivity to take below.
		StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		TCMainActivity main = Robolectric.buildActivity(TCMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// A fixed three-second wait gives the main screen time to load before it is drawn.
		long until = System.currentTimeMillis() + 3000;
		StandIn.waitFor(() -> System.currentTimeMillis() > until);
		show(main, "2-main");
		StandIn.drag(main, 20, 300);
		show(main, "3-main-menu-open");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measures at exactly 480x800. No layout pass follows, so the bitmap falls back to 480x800
		// whenever the root still has zero width or height.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480, root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		// A view that is not VISIBLE is skipped along with its whole subtree, so hidden text is
		// never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty text is added in brackets, in depth-first child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
