/*
 * Adds a ret value to PPException; PPExceptionHandler uses ret as the error category and errorCode
 * as the detail within it.
 */
package com.galvatix.pp.net.exception;

public class PPTencentException extends PPException {
	
	private static final long serialVersionUID = -5359845365730841850L;
	/**
	 * Stays 0 unless set by the three-argument constructor or setRet.
	 */
	private int ret;

	public PPTencentException(){
		super();
	}
	
	public PPTencentException(int errcode){
		this.errorCode = errcode;
	}
	
	public PPTencentException(int ret, int errcode, String data){
		this.ret = ret;
		this.errorCode = errcode;
		this.jsonData = data;
	}
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	
}
