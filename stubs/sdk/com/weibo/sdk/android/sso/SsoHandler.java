/*
 * Stand-in of the Weibo SDK 2.x single sign-on (com.weibo.sdk.android.sso.SsoHandler), which can't be had here.
 * Only the members the app calls. authorize() answers, on the main thread, as the Weibo client does for its
 * signed-in test account: the account's access token, valid for a day.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/**
	 * This stub never calls onCancel, onError or onWeiboException, which the SDK calls when
	 * sign-in is cancelled or fails.
	 */
	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "2.00weibotesttoken");
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in answers in authorize(), without the Weibo client's Activity, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
