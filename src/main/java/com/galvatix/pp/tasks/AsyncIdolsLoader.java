/*
 * Pages through the accounts a user follows from the official API on the worker thread, then
 * stores them all in the idols database and tells the listener when done. Network failures are
 * shown as a Toast through publishProgress, and onLoadComplete still fires afterwards unless the
 * task was cancelled.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.ArrayList;
import java.util.List;

public class AsyncIdolsLoader extends AsyncTask<Object, String, Void> {
	private OnLoadCompleteListener mListener;
	private Context mContext;
	/**
	 * Offset where loading starts; the loop advances it, so it ends at the total count loaded.
	 */
	private int index = 0;

	/**
	 * The user argument is not kept; the user is passed again as params[0].
	 */
	public AsyncIdolsLoader(Context context, PPUser user,
			OnLoadCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}
	

	public AsyncIdolsLoader(Context context, PPUser mUser,
			OnLoadCompleteListener listener, int index) {
		mContext = context;
		mListener = listener;
		this.index = index;
	}

	@Override
	protected Void doInBackground(Object... params) {
		if (!isCancelled()) {
			OfficeApi request = OfficeApiFactory.createOfficeApi(
					(PPUser) params[0], mContext);
			try {
				List<PPUser> list = new ArrayList<PPUser>();

				int size = 0;
				int start = index;
				// Keeps requesting while the running total is a multiple of 200, and stops when a
				// call adds nothing. Example: start 0; the first call grows list to 200, so size
				// 200 and index 200, loop again; the second grows it to 350, so 350 % 200 = 150
				// and the loop ends. The first pass always runs because size starts at 0.
				while (size % 200 == 0) {
					request.getIdolsByOfficialApi((PPUser) params[0], list,
							index);
					Log.e("xxxxxxxxxxx", "index " + index);
					Log.e("xxxxxxxxxxx", "size " + size);
					Log.e("xxxxxxxxxxx", "list.size() " + list.size());

					size = start + list.size();
					if (size == index) {
						break;
					}
					index = size;
				}

				// params[1] is the database; adding under its monitor serialises writers that lock
				// the same object, and a closed database is skipped. Failures while adding are
				// printed and ignored.
				IdolsDatabaseAction database = (IdolsDatabaseAction) params[1];
				synchronized (database) {
					if (database != null && database.isOpen()) {
						try {
							database.addUsers(list, (PPUser) params[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				list.clear();

			} catch (Exception e) {
				String error = e.getMessage();
				// The exception message text decides which of the two Toasts is shown.
				if ("java.net.SocketTimeoutException".equals(error)) {
					publishProgress("网络请求超时,请重试");
				} else {
					publishProgress("请求网络数据异常,请检查网络连接后重试");
				}
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null && !isCancelled()) {
			mListener.onLoadComplete();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread, so the Toast can be shown here.
		Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
	}

	public interface OnLoadCompleteListener {
		public void onLoadComplete();
	}

}
