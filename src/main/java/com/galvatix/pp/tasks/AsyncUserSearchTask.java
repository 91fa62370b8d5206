/*
 * Wraps a one-off AsyncTask that searches users by key and passes the list to a listener.
 * Non-empty results are first run through IdolsDatabaseAction.addSearchUsers, whose return value
 * replaces the list. A null list, from a search error, is passed to the listener as is; cancel
 * stops delivery.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.exception.PPException;

import java.util.List;

public class AsyncUserSearchTask {
	
	public static interface OnRequestListener {
		void onComplete(List<PPUser> list);
	}
	AsyncTask<Void, Void, List<PPUser>> task;

	public void request(final PPUser user, final Context context,
			final String key, final OnRequestListener listener) {
		// Each call replaces task, so cancel affects only the most recent request.
		task = new AsyncTask<Void, Void, List<PPUser>>() {

			@Override
			protected List<PPUser> doInBackground(Void... params) {
				List<PPUser> list = null;
				if (!isCancelled()) {
					OfficeApi api = OfficeApiFactory.createOfficeApi(user, context);
					try {
						list = api.searchUser(user, key);
					} catch (PPException e) {
						e.printStackTrace();
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<PPUser> list) {
				if (list != null && (!list.isEmpty()) && !isCancelled()) {
					IdolsDatabaseAction mDatabase = new IdolsDatabaseAction(
							context);
					list = mDatabase.addSearchUsers(list, user);
					mDatabase.close();
				}
				if(listener != null && ! isCancelled()) {
					listener.onComplete(list);
				}
			}
		};
		task.execute();
	}
	
	public void cancel() {
		if (task != null) {
			// cancel(true) may interrupt a running search, and the isCancelled checks keep the
			// listener silent.
			task.cancel(true);
		}
	}

}
