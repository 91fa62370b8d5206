package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.utils.TimerFormatter;

import java.util.Calendar;

/**
 * Sends a content-library message scheduled for the time in the given Calendar, and reports
 * success as a boolean.
 */
public class AsyncContentLibrarySend extends
		AsyncTask<Object, String, Boolean> {
	private Context mContext;
	private OnSendedListener mListener;

	public AsyncContentLibrarySend(Context context,
			OnSendedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		if (!isCancelled()) {
			PPUser user = (PPUser) params[0];
			PPMessage message = (PPMessage) params[1];
			Calendar c = (Calendar) params[2];
			String messageStr = "";
			String imageUrl = "";
			if (message != null) {
				if (message.getText() == null) {
					messageStr = "";
				} else {
					messageStr = message.getText();
				}
				if (message.getImageUrl() == null) {
					imageUrl = "";
				} else {
					imageUrl = message.getImageUrl();
				}
			}
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				result = httpRequest.sendContentLibraryMessage(user,
						messageStr,
						TimerFormatter.getFormattedDate(
								c.getTimeInMillis(), "yyyy-MM-dd"), String
								.valueOf(c.get(Calendar.HOUR_OF_DAY)), String
								.valueOf(c.get(Calendar.MINUTE)),
						(String) params[3],
						String.valueOf(message.getId()), imageUrl, "", true);
			} catch (Exception e) {
				// Any exception leaves result false and toasts its message.
				publishProgress(e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null && !isCancelled()) {
			mListener.onSended(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}
	}

	public interface OnSendedListener {
		public void onSended(boolean result);
	}
}
