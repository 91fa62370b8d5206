/*
 * Runs a short-link source analysis of a given type on a plain thread and delivers the result list
 * or the exception to a listener through a Handler bound to the creating thread's looper. Each
 * request records mCancelCount at its start; cancel sets the flag and bumps the count, so a
 * running request posts nothing if either the flag is set or the count has moved on.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPShortLinkSourceAnalysisActivity;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.List;

public class AsyncShortLinkSourceAnalysis {
	public static final String TAG = "AsyncShortLinkSourceAnalysis";

	public static interface OnSourceAnalysisCompleteListener {
		void onComplete(List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult> result);
		void onError(Exception e);
	}
	public static final int WHAT_SUCCESS = 1;
	public static final int WHAT_ERROR = 2;
	
	private OnSourceAnalysisCompleteListener mListener;
	private OfficeApi api;
	private Context mContext;
	private PPUser mUser;
	private volatile boolean isCanceled = false;
	private volatile int mCancelCount = 0;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCESS:// 成功直接把list回调到监听器
				mListener.onComplete((List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult>) msg.obj);
				
				break;
			case WHAT_ERROR:
				mListener.onError((Exception)msg.obj);
				break;
			}
		}
	};

	public AsyncShortLinkSourceAnalysis(Context context, PPUser user, OnSourceAnalysisCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mUser = user;
		api = OfficeApiFactory.createOfficeApi(mUser, mContext);
	}

	public void request(final String url, final int type) {
		isCanceled = false;
		final int cancelCount = mCancelCount;
		if (!isCanceled()) {
			new Thread() {
				@Override
				public void run() {
					// The message is obtained before the call so both outcomes fill the same
					// Message; when the result is dropped it is simply not sent.
					Message msg = mHandler.obtainMessage();
					try {
						List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult> list = api.sourceAnalysis(mUser, url, type);
						msg.what = WHAT_SUCCESS;
						msg.obj = list;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_ERROR;
						msg.obj = e;
					}
					// Both checks matter: the flag blocks posting while cancelled, and the count
					// blocks a stale request even after a newer request has cleared the flag.
					if(!isCanceled() && cancelCount == mCancelCount) {
						mHandler.sendMessage(msg);// 把获取的列表放入msg并转到ui线程
					}
				}
			}.start();
		}
	}

	public void cancel() {
		isCanceled = true;
		mCancelCount++;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
}
