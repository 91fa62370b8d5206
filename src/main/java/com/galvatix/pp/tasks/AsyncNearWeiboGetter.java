/*
 * Requests nearby Weibo messages for a user, position and page in the background and hands that
 * page of results to an OnRequestListener on the UI thread. doInBackground packs the API's list,
 * has-next flag and next page into a Bundle. A PPException goes through publishProgress to onError
 * and yields a null result, which onPostExecute skips. isComplete is cleared when the work starts
 * and set again by either callback.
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

public class AsyncNearWeiboGetter extends AsyncRequestTask {
	public static final String TAG = "AsyncNearWeiboGetter";

	/*
	 * data: 微博的list hasnext：是否有下一页的服务器数据 nextpage：下一页的page requestpage：这一页数据的请求page
	 */
	private OnRequestListener mListener;
	private Context mContext;

	public AsyncNearWeiboGetter(Context context, OnRequestListener listener) {
		mListener = listener;
		mContext = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		isComplete = false;
		// Params come in the order user, latitude and longitude as Double, then the page as a
		// String; any other types fail the casts.
		PPUser user = (PPUser) params[0];
		double lat = (Double) params[1];
		double longit = (Double) params[2];
		String page = (String) params[3];
		Bundle bundle = null;
		try {
			OfficeApi officeApi = OfficeApiFactory.createOfficeApi(user, mContext);
			// The API returns an array holding the message list, a Boolean has-next flag and the
			// next page String.
			Object[] result = officeApi.getNearWeibo(user, lat, longit, page);
			List<PPMessage> list = (List<PPMessage>) result[0];
			boolean hasNext = (Boolean) result[1];
			String nextPage = (String) result[2];
			bundle = new Bundle();
			// The list must be an ArrayList for this cast to succeed.
			bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) list);
			bundle.putBoolean("hasnext", hasNext);
			bundle.putString("nextpage", nextPage);
			bundle.putString("requestpage", page);
		} catch (PPException e) {
			e.printStackTrace();
			publishProgress(e);
			return null;
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(Object result) {
		isComplete = true;
		if (!isCancelled() && result != null) {
			Bundle bundle = (Bundle) result;
			List<PPMessage> data = bundle.getParcelableArrayList("data");
			boolean hasNext = bundle.getBoolean("hasnext");
			String nextPage = bundle.getString("nextpage");
			String requestPage = bundle.getString("requestpage");
			mListener.onComplete(data, hasNext, nextPage, requestPage);
			System.out.println("******on post execute");
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		isComplete = true;
		if (!isCancelled()) {
			mListener.onError((PPException) values[0]);
		}
		System.out.println("******on progress update");
	}
}
