package com.galvatix.pp.tasks.util;

/**
 * 后台工作的结果，在 UI 线程回调。
 */
public interface AsyncCallBack<T> {
	public void onCallback(T value);
}
