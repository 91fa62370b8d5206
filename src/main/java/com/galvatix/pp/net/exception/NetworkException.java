/*
 * Checked exception for network failures; the no-argument constructor delegates with a default
 * message.
 */
package com.galvatix.pp.net.exception;

/**
 * 网络异常的时候抛出该异常
 */
public class NetworkException extends Exception{
	
	
	private static final long serialVersionUID = -5109461503287200001L;
	
	public NetworkException(){
		this("网络发生异常,请求失败!");
	}
	
	public NetworkException(String info) {
		super(info);
	}
	
}
