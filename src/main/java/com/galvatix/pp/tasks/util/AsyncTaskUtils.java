package com.galvatix.pp.tasks.util;

import android.os.AsyncTask;

public class AsyncTaskUtils {

	/**
	 * callable.call runs in doInBackground; its result goes to callback.onCallback on the UI
	 * thread.
	 */
	public static <T> void doAsync(final MyCallable<T> callable,
			final AsyncCallBack<T> callback) {
		new AsyncTask<Void, Integer, T>() {

			@Override
			protected T doInBackground(Void... params) {
				return callable.call(this);
			}

			@Override
			protected void onPostExecute(T result) {
				if (callback != null) {
					callback.onCallback(result);
				}
			}
		}.execute();
	}
}
