package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;

import java.util.List;

import org.json.JSONException;

/**
 * Fetches the users bound to params[0]. The listener gets null on any failure.
 */
public class AsyncGetUserTask extends AsyncTask<Object, String, List<PPUser>> {
	private Context mContext;
	private OnGettedListener mListener;

	public AsyncGetUserTask(Context context, OnGettedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected List<PPUser> doInBackground(Object... params) {
		List<PPUser> result = null;
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				result = httpRequest.getBindUserByType((PPUser) params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<PPUser> result) {
		if (!isCancelled()) {
			if (mListener != null)
				mListener.onGetted(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}
		if (mListener != null) {
			mListener.onError();
		}
	}

	public interface OnGettedListener {
		public void onError();

		public void onGetted(List<PPUser> result);
	}
}
