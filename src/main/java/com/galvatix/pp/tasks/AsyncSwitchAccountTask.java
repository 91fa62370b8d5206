/*
 * Asks the server to switch the current account in the background and reports true or false to an
 * OnSwitchListener. Any failure, including a reply whose error field is true, is shown as a toast
 * of its message and reported as false.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvatix.pp.net.PPHttpRequest;

import org.json.JSONObject;

public class AsyncSwitchAccountTask extends
		AsyncTask<Object, String, Boolean> {
	public static interface OnSwitchListener {
		void onSwitch(boolean result);
	}
	public static final int SWITCH_SUCCESS = 1;
	public static final int BIND_NOT_CURRENT_USER = -1;
	public static final int SWITCH_FAILED = 0;
	
	private OnSwitchListener mListener;
	
	private Context mContext;
	
	public AsyncSwitchAccountTask(Context context, OnSwitchListener l) {
		mContext = context;
		mListener = l;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		if(!isCancelled()) {
			PPHttpRequest http = new PPHttpRequest();
			// params[0] fills both the path segment and the type query value, and params[1] the
			// uid.
			String url = "http://api.example/tongji/" + params[0] + "/account/change?uid=" + params[1] + "&type=" +params[0];
			String response;
			try {
				response = http.getResource(url, null);
				JSONObject json = new JSONObject(response);
				// A true error flag is turned into an exception so that the server's msg takes the
				// same toast path as network or parse failures.
				if(json.getBoolean("error")) {
					throw new Exception(json.getString("msg"));
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getMessage());
			}
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(!isCancelled() && mListener != null) {
			mListener.onSwitch(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		if(!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}
	}
}
