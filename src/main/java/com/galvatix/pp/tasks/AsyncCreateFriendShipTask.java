package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

/**
 * Calls createFriendShip for the target user, with isAdd passed through.
 */
public class AsyncCreateFriendShipTask extends AsyncTask<Object, Object, Object> {

	private OnCreateFriendShipListener mListener;
	
	public AsyncCreateFriendShipTask(OnCreateFriendShipListener listener) {
		mListener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
			PPUser loginUser = (PPUser) params[0];
			Context context = (Context) params[1];
			PPUser user = (PPUser) params[2];
			Boolean isAdd = (Boolean) params[3];
			
			OfficeApi api = OfficeApiFactory.createOfficeApi(loginUser, context);
			Object object = false;
			try {
				if (!isCancelled()) {
					object = api.createFriendShip(loginUser, user, isAdd);
				}
			} catch (Exception e) {
				object = e;
				e.printStackTrace();
			}
			return object;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (!isCancelled() && result != null && mListener != null) {
			if (result instanceof Exception) {
				mListener.onError((Exception) result);
			} else {
				// The cast requires createFriendShip to return a Boolean.
				mListener.onComplete((Boolean)result);
			}
		}
	}

	public interface OnCreateFriendShipListener {
		public void onError(Exception e);
		public void onComplete(boolean result);
	}
}
