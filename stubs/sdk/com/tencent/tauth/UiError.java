/*
 * Stand-in of the QQ open SDK's UI error (com.tencent.tauth.UiError), which can't be had here.
 * The app reads its three fields.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
