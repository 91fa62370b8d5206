// Stand-in for the Renren Connect SDK's RenrenException: an API call that failed (error_code and
// error_msg of the REST answer, or -1 for a transport failure).
package com.renren.api.connect.android.exception;

public class RenrenException extends Exception {

	private int errorCode;

	public RenrenException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
