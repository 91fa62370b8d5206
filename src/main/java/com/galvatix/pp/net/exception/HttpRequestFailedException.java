/*
 * Checked exception with a fixed message that asks the user to retry.
 */
package com.galvatix.pp.net.exception;

public class HttpRequestFailedException extends Exception {

	private static final long serialVersionUID = 6898187567732975862L;

	public HttpRequestFailedException() {
		super("网络请求失败,请重试");
	}
	

}
