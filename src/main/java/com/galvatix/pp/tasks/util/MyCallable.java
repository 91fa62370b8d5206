package com.galvatix.pp.tasks.util;

import android.os.AsyncTask;

/**
 * 在后台线程执行的工作，由 AsyncTaskUtils.doAsync 调用。
 */
public interface MyCallable<T> {
	public T call(AsyncTask<Void, Integer, T> task);
}
