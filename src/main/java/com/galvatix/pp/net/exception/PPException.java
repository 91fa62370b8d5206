/*
 * Base checked exception holding a numeric error code and the raw JSON text of a response;
 * subclasses set these protected fields directly in their constructors.
 */
package com.galvatix.pp.net.exception;

/**
 * PP所有异常的基类
 */
public class PPException extends Exception {

	private static final long serialVersionUID = -1897852638821936337L;
	protected int errorCode;
	protected String jsonData;
	
	public PPException(){
		
	}
	
	public PPException(int errorCode, String data) {
		this.errorCode = errorCode;
		this.jsonData = data;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getJsonData() {
		return jsonData;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	
}
