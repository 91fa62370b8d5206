/*
 * Callback contract whose single method hands the implementer an int offset.
 */
package com.galvatix.pp.listener;

public interface OnReadedListener {

	public void onReaded(int offset);
}
