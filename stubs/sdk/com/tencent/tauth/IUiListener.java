/*
 * Stand-in of the QQ open SDK's UI listener (com.tencent.tauth.IUiListener), which can't be had here.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	public void onComplete(JSONObject response);

	public void onError(UiError e);

	public void onCancel();
}
