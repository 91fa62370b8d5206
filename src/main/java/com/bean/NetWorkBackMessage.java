/*
 * Generic result holder that pairs a success flag and a reason string with a payload of type T;
 * the fields stay false and null until their setters are called.
 */
package com.bean;

/**
 * 网络请求的返回结果：是否成功、原因和返回的内容
 */
public class NetWorkBackMessage<T> {
	private boolean success;
	private String reason;
	private T backMessage;

	public NetWorkBackMessage() {
		super();
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public T getBackMessage() {
		return backMessage;
	}

	public void setBackMessage(T backMessage) {
		this.backMessage = backMessage;
	}
}
