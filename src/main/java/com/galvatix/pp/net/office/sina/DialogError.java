package com.galvatix.pp.net.office.sina;

/**
 * A page load error of the authorization WebView.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = -6287325117462383318L;

	private int mErrorCode;

	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}
}
