/*
 * Fetches a user's profile in the background and reports it, or the exception that stopped it, to
 * an OnUserInfoGetListener. doInBackground returns either a PPUser or an Exception and
 * onPostExecute tells them apart by type; a null result, from cancellation, is not reported.
 * isFinish lets callers poll whether the task has ended.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.config.TencentAccountNickMap;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

/**
 * @ 用户信息获取 @ 异步任务类
 */
public class AsyncUserInfoGetter extends
 AsyncTask<Object, Object, Object> {

	private boolean isFinish = false;
	private OnUserInfoGetListener mListener;
	
	public AsyncUserInfoGetter(OnUserInfoGetListener l) {
		mListener = l;
	}
	
	public boolean isFinish() {
		return isFinish;
	}

	/**
	 * @return 成功返回用户信息，失败返回Exception对象
	 * <li> doInBackground(loginUser, 用户上下文, 需要获取信息的用户)
	 */
	@Override
	protected Object doInBackground(Object... params) {
		if (!isCancelled()) {
			isFinish = false;
			PPUser loginUser = (PPUser) params[0];
			Context context = (Context) params[1];
			PPUser user = (PPUser) params[2];

			// An account that is null, empty or the text "null" is looked up from the nickname
			// first, and the user object passed in is changed in place.
			if (user.getAccount() == null || user.getAccount().equals("null")
					|| user.getAccount().equals("")) {
				String account = TencentAccountNickMap.getAccountFromNick(user
						.getNick());
				user.setAccount(account);
			}

			OfficeApi api = OfficeApiFactory.createOfficeApi(loginUser, context);

			try {
				if(!isCancelled()) {
					user = api.getUserInfo(loginUser, user);
					return user;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning the exception instead of null lets onPostExecute route it to onError.
				return e;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		isFinish = true;
		if(!isCancelled() && result != null && mListener != null) {
			if (result instanceof Exception) {
				mListener.onError((Exception)result);
			} else {
				mListener.onComplete((PPUser)result);
			}
		}
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isFinish = true;
	}
	
	public static interface OnUserInfoGetListener {
		void onError(Exception e);
		void onComplete(PPUser user);
	}
}
