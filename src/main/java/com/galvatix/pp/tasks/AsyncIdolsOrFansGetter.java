/*
 * Fetches one page of a user's follow or fan list and returns it to the listener on the UI thread.
 * doInBackground packs the page into a Bundle; a PPException is sent through publishProgress to
 * onError, and the null result then makes onPostExecute skip onComplete. isComplete is cleared
 * when work starts and set on either outcome.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.exception.PPException;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步获取关注或粉丝列表
 *
 */
public class AsyncIdolsOrFansGetter extends AsyncRequestTask {
	private PPUser mLoginUser;
	private OnRequestListener mListener;
	private Context mContext;

	public AsyncIdolsOrFansGetter(Context context, PPUser loginUser,
			OnRequestListener listener) {
		mContext = context;
		mLoginUser = loginUser;
		mListener = listener;
	}

	/**
	 * 1关注列表(idols)，2粉丝列表(fans)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		isComplete = false;
		PPUser user = (PPUser) params[0];
		// params order is target user, list flag, request cursor; the request itself is made as
		// mLoginUser.
		int flag = (Integer) params[1];
		int requestCursor = (Integer) params[2];
		Bundle bundle = new Bundle();
		OfficeApi api = OfficeApiFactory.createOfficeApi(mLoginUser, mContext);
		try {
			Object[] data = api.getIdolsOrFansList(mLoginUser, user, flag,
					requestCursor);
			// If the result does not have three items the Bundle stays empty, and onPostExecute
			// then passes a null list, false, 0 and 0.
			if (data.length == 3) {
				bundle.putParcelableArrayList("data",
						(ArrayList<? extends Parcelable>) data[0]);
				bundle.putBoolean("hasnext", (Boolean) data[1]);
				bundle.putInt("nextcursor", (Integer) data[2]);
				// The cursor of this request is echoed so the listener can tell which page
				// answered.
				bundle.putInt("requestcursor", requestCursor);
			}
		} catch (PPException e) {
			e.printStackTrace();
			publishProgress(e);
			bundle = null;
		}
		return bundle;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// isComplete is set before the cancel check, so a cancelled task still reads as complete.
		isComplete = true;
		if (!isCancelled() && result != null) {
			Bundle bundle = (Bundle) result;
			List<PPMessage> list = bundle.getParcelableArrayList("data");
			boolean hasnext = bundle.getBoolean("hasnext");
			int nextcursor = bundle.getInt("nextcursor");
			int requestcursor = bundle.getInt("requestcursor");
			mListener.onComplete(list, hasnext, nextcursor, requestcursor);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		isComplete = true;
		if (!isCancelled()) {
			PPException e = (PPException) values[0];
			mListener.onError(e);
		}
	}

}
