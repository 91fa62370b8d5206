// Stand-in for the Renren Connect SDK's RenrenAuthError: the sign-in did not give a session.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends Exception {

	public RenrenAuthError(String message) {
		super(message);
	}
}
