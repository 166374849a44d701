/*
 * Stand-in of the Weibo SDK 2.x exception (com.weibo.sdk.android.WeiboException), which can't be had here.
 * The app only reads getMessage().
 */
package com.weibo.sdk.android;

/**
 * This stub has no constructor taking a message, so getMessage() gives null, unlike the SDK's
 * exception.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;
}
