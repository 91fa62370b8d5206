package com.galvatix.pp.net.office.sina;

/**
 * Thrown by Weibo.request when the server answers with an error. The message is the raw reply
 * body (the JSON error the callers parse), the status code is its error_code or the HTTP status.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 4281409237311826370L;

	private int mStatusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
