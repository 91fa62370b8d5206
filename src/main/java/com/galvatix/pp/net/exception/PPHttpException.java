/*
 * Carries only an error code, matched against ErrorCode.HTTP by PPExceptionHandler.
 */
package com.galvatix.pp.net.exception;

public class PPHttpException extends PPException {

	private static final long serialVersionUID = 853580358516184934L;

	public PPHttpException(int code){
		this.errorCode = code;
	}
	
}
