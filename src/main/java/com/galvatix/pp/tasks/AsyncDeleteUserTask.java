package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;

import org.json.JSONException;

/**
 * Removes a bound user on the server; params[0] is that PPUser.
 */
public class AsyncDeleteUserTask extends AsyncTask<Object, String, Boolean> {

	private Context mContext;
	private OnDeletedListener mListener;

	public AsyncDeleteUserTask(Context context, OnDeletedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				result = httpRequest.deleteBindedUser((PPUser) params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress("网络发生异常,删除失败!");
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!isCancelled()) {
			if (mListener != null)
				mListener.onDeleted(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}
	}

	public interface OnDeletedListener {
		public void onDeleted(boolean result);
	}
}
