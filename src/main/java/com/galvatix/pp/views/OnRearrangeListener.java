/*
 * Callback that receives an item's old and new positions after a reorder.
 */
package com.galvatix.pp.views;

//重新排序监听接口
public interface OnRearrangeListener {
	public abstract void onRearrange(int oldIndex, int newIndex);
}
