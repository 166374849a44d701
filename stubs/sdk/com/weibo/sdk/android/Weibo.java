/*
 * Stand-in of the Weibo SDK 2.x (com.weibo.sdk.android.Weibo), which can't be had here.
 * Only the member the app calls: the app's Weibo instance, handed to SsoHandler.
 */
package com.weibo.sdk.android;

public class Weibo {

	private static final Weibo INSTANCE = new Weibo();

	/**
	 * Both arguments are ignored in this stub; the SDK's getInstance keeps the app key and
	 * redirect URL for its authorization requests.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return INSTANCE;
	}
}
