/*
 * Stand-in of the Weibo SDK 2.x authorization listener (com.weibo.sdk.android.WeiboAuthListener), which can't be had here.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
