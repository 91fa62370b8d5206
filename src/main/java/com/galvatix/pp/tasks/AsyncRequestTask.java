/*
 * Base task that tracks whether work is running: isComplete starts true, drops to false when
 * doInBackground begins, and returns to true on post-execute or any progress update.
 */
package com.galvatix.pp.tasks;

import android.os.AsyncTask;

public class AsyncRequestTask extends AsyncTask<Object, Object, Object> {
	protected boolean isComplete = true;

	@Override
	protected Object doInBackground(Object... params) {
		isComplete = false;
		return null;
	}

	protected void onPostExecute(Object result) {
		isComplete = true;
		super.onPostExecute(result);
	};

	@Override
	protected void onProgressUpdate(Object... values) {
		isComplete = true;
		super.onProgressUpdate(values);
	}

	public boolean isComplete() {
		return isComplete;
	}

}
