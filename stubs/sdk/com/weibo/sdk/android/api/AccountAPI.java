/*
 * Stand-in of the Weibo SDK 2.x account API (com.weibo.sdk.android.api.AccountAPI), which can't be had here.
 * getUid() answers on a worker thread, as the SDK's request does, with the uid of the signed-in test account.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {

	/**
	 * This stub ignores the token, which the SDK's API sends with every request.
	 */
	public AccountAPI(Oauth2AccessToken accessToken) {
	}

	public void getUid(final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				listener.onComplete("{\"uid\":2000001}");
			}
		}).start();
	}
}
