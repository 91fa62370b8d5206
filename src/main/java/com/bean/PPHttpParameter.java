/*
 * Name and value pair for an HTTP request; the name is fixed at construction, while the value can
 * be replaced later.
 */
package com.bean;

/**
 * 一个http请求参数（名称和值）
 */
public class PPHttpParameter {
	private String name;
	private String value;

	public PPHttpParameter(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
