/*
 * Stand-in of the QQ open SDK (com.tencent.tauth.Tencent), which can't be had here.
 * Only the members the app calls. login() answers, on the main thread, as QQ does for its signed-in test account
 * (openid and access token); requestAsync (the app asks only "user/get_simple_userinfo") answers on a worker
 * thread, as the SDK's request does, with that account's profile (its head image is served by the stand-in server).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private boolean sessionValid;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * This flag never expires here, unlike the SDK, whose check also weighs the token's expiry.
	 */
	public boolean isSessionValid() {
		return sessionValid;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					sessionValid = true;
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", "QQTESTOPENID0001")
							.put("access_token", "QQTESTTOKEN0001").put("expires_in", "7776000"));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		login(activity, scope, listener);
	}

	/**
	 * graphPath, params and httpMethod are all ignored, so every call gets the same profile,
	 * whereas the SDK sends them to QQ's open API.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		new Thread(new Runnable() {
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("msg", "").put("nickname", "QQ测试用户")
							.put("figureurl_qq_1", "http://community-api.example/files/head3.png")
							.put("figureurl_qq_2", "http://community-api.example/files/head3.png"), state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		}).start();
	}

	/** The stand-in answers in login(), without QQ's Activity, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
