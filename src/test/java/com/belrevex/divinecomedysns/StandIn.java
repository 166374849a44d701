package com.belrevex.divinecomedysns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import belrevex.community.login.TCLoginStaticUtil;
import standin.StandInServer;

/** Shared test helper: starts the stand-in server with its seed data, and waits for replies on the main looper. */
public class StandIn {

	/** Starts the stand-in server (once per JVM), restores its seed data and grants what a targetSdk 17 install grants. */
	public static void start() {
		StandInServer.start();
		admin("standin/reset");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Does what LoginingActivity does at the start for screens that a test opens directly. */
	public static <T extends Activity> T started(T activity) {
		TCLoginStaticUtil.activity = activity;
		return activity;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in server's reply");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls a route of the stand-in server directly (admin routes) and gives back the reply body. */
	public static String admin(String path) {
		try (InputStream in = new URL("http://localhost/" + path).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
