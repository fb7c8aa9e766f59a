/*
 * Receives a request's outcome, success or failure, each with a code and text.
 */
package com.alremex.adwarego.http;

public interface OnHttpLinstener {
	public void onSuccess(int code, String message);

	public void onFail(int code, String message);

}
