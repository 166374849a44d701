/*
 * Stand-in of the QQ open SDK's no-network exception (com.tencent.open.NetworkUnavailableException), which can't be
 * had here.
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
