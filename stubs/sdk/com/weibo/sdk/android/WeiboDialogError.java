/*
 * Stand-in of the Weibo SDK 2.x authorization dialog error (com.weibo.sdk.android.WeiboDialogError), which can't be
 * had here. The app only reads getMessage().
 */
package com.weibo.sdk.android;

/**
 * This stub has no constructor taking a message, so getMessage() always gives null, unlike the
 * SDK's error, which carries its message.
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
