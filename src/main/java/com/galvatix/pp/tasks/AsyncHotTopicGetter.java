/*
 * Loads hot topics for a user on the AsyncTask worker and hands them to the listener on the UI
 * thread. doInBackground returns the topic list, the caught exception, or null, and onPostExecute
 * tells them apart by type.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPRecentTopicsActivity;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.List;

/**
 * 获取热门话题
 *
 */
public class AsyncHotTopicGetter extends AsyncTask<Object, Object, Object> {
	private OnHotTopicGetListener mListener;

	public AsyncHotTopicGetter(OnHotTopicGetListener listener) {
		mListener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params must hold the PPUser at index 0 and a Context at index 1.
		if (!isCancelled()) {
			PPUser user = (PPUser) params[0];
			Context context = (Context) params[1];
			OfficeApi api = OfficeApiFactory.createOfficeApi(user, context);
			try {
				List<PPRecentTopicsActivity.Topic> list = api
						.getHotTopics(user);
				if (!isCancelled()) {
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
		}
		// Reached when cancelled; a null result produces no callback at all.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// No callback either if the task was cancelled between work and delivery, or if mListener
		// is null.
		if (!isCancelled()) {
			if (result != null && mListener != null) {
				if (result instanceof Exception) {
					mListener.onError((Exception) result);
				} else {
					mListener.onComplete((List<PPRecentTopicsActivity.Topic>) result);
				}
			}

		}
	}

	public interface OnHotTopicGetListener {
		public void onComplete(List<PPRecentTopicsActivity.Topic> list);

		public void onError(Exception exception);
	}

}
