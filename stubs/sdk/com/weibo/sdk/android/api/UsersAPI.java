/*
 * Stand-in of the Weibo SDK 2.x users API (com.weibo.sdk.android.api.UsersAPI), which can't be had here.
 * show() answers on a worker thread, as the SDK's request does, with the profile of the signed-in test account
 * (its head image is served by the stand-in server).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * This stub never calls onIOException or onError, which the SDK calls when the request fails.
	 */
	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				listener.onComplete("{\"id\":" + uid + ",\"name\":\"微博测试用户\",\"domain\":\"weibotester\","
						+ "\"profile_image_url\":\"http://community-api.example/files/head2.png\"}");
			}
		}).start();
	}
}
