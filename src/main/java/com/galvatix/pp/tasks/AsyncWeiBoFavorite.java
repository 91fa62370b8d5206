/*
 * Adds or removes a favorite for one post on a background thread, showing a wait dialog from
 * construction until the result arrives. A successful call gets a toast, and the listener receives
 * the result and which action was taken unless the task was cancelled.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.views.WaitDialog;

public class AsyncWeiBoFavorite extends
		AsyncTask<Object, String, Boolean> {
	public static interface RequestListener {
		void onComplete(Boolean result, Boolean add);
	}

	private Context mContext;

	private PPUser user;
	private boolean add;
	private long weiboId;
	private RequestListener mListener;
	
	/**
	 * 
	 * @param context
	 * @param user 收藏所属的用户
	 * @param weiboId
	 */
	public AsyncWeiBoFavorite(Context context, PPUser user, long weiboId, boolean add, RequestListener l) {
		mContext = context;
		mListener = l;
		this.user = user;
		this.weiboId = weiboId;
		this.add = add;
		// The dialog is shown here, not in onPreExecute, so context must be an Activity; any other
		// Context fails the cast.
		if(add) {
			WaitDialog.showDialog((Activity)mContext, "正在添加收藏..", false);
		} else {
			WaitDialog.showDialog((Activity)mContext, "正在删除收藏..", false);
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		OfficeApi api = OfficeApiFactory.createOfficeApi(user,
				mContext);
		Boolean b;
		try {
			b = api.addAnddelFavorites(user, weiboId, add);
		} catch (PPException e) {
			e.printStackTrace();
			b = false;// 收藏操作失败
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		WaitDialog.hideDialog((Activity) mContext);
		if (result) {
			if (add) {
				Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
			}
		}
		if(! isCancelled() && mListener != null && result != null) {
			mListener.onComplete(result, add);
		}
		// After this the instance holds no context, so it cannot show another dialog or toast.
		mContext = null;
	}
}
