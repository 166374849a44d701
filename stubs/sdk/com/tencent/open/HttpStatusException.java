/*
 * Stand-in of the QQ open SDK's HTTP status exception (com.tencent.open.HttpStatusException), which can't be had here.
 */
package com.tencent.open;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;
}
