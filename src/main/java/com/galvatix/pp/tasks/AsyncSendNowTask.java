/*
 * Sends something immediately through PPHttpRequest.sendNow on a background thread and reports the
 * boolean result to an OnSendedLintener. Any exception becomes a toast of its message via
 * publishProgress and a false result; nothing is reported or shown once the task is cancelled.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;

public class AsyncSendNowTask extends AsyncTask<Object, String, Boolean> {
	public static interface OnSendedLintener {
		void onSended(boolean result);
	}
	private OnSendedLintener mListener;
	
	private Context mContext;
	
	public AsyncSendNowTask(Context context, OnSendedLintener l) {
		mContext = context;
		mListener = l;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		if(!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				boolean result = httpRequest.sendNow(
						(PPUser)params[0], 
						(String)params[1], 
						(String)params[2],
						(String)params[3], 
						(String)params[4], 
						(String)params[5], 
						(String)params[6], 
						(String)params[7], 
						(String)params[8]);
				return result;
			} catch (Exception e) {
				publishProgress(e.getMessage());
				e.printStackTrace();
			}	
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(!isCancelled() && mListener != null) {
			mListener.onSended(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		if(!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}
	}
}
