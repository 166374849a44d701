/*
 * Stand-in of the Baidu mobile statistics SDK (analytics), which can't be had here.
 * Only the members the app calls; it records nothing and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
