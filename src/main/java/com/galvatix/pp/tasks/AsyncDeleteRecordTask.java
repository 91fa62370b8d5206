package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;

import org.json.JSONException;

/**
 * Deletes a send record on the server and passes the boolean outcome to the listener.
 */
public class AsyncDeleteRecordTask extends AsyncTask<Object, String, Boolean> {
	private Context mContext;
	private OnDeletedListener mListener;

	public AsyncDeleteRecordTask(Context context,
			OnDeletedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				result = httpRequest.deleteSendRecord(
						(PPUser) params[0], 
						(PPMessage) params[1], (Boolean) params[2]);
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
