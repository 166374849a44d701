/*
 * Stand-in of the Weibo SDK 2.x request listener (com.weibo.sdk.android.net.RequestListener), which can't be had here.
 */
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
