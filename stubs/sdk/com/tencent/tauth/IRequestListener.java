/*
 * Stand-in of the QQ open SDK's request listener (com.tencent.tauth.IRequestListener), which can't be had here.
 */
package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

public interface IRequestListener {

	public void onComplete(JSONObject response, Object state);

	public void onIOException(IOException e, Object state);

	public void onMalformedURLException(MalformedURLException e, Object state);

	public void onJSONException(JSONException e, Object state);

	public void onConnectTimeoutException(ConnectTimeoutException e, Object state);

	public void onSocketTimeoutException(SocketTimeoutException e, Object state);

	public void onUnknowException(Exception e, Object state);

	public void onHttpStatusException(HttpStatusException e, Object state);

	public void onNetworkUnavailableException(NetworkUnavailableException e, Object state);
}
