/*
 * Collects PPHttpParameter entries in insertion order; getParams returns the live list, so changes
 * made through it affect this object.
 */
package com.galvatix.pp.net;

import com.bean.PPHttpParameter;

import java.util.ArrayList;
import java.util.List;

public class PPHttpParams {
	private List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();

	public void add(PPHttpParameter parameter) {
		params.add(parameter);
	}

	public List<PPHttpParameter> getParams() {
		return params;
	}
}
