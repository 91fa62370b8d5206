/*
 * Runs a short-link analysis on a plain thread and posts the outcome back through a Handler, which
 * calls the listener's onComplete or onError on the thread that created this object. Cancellation
 * works by generation: cancel bumps mCancelCount, and each request remembers the count at its
 * start and drops its result if the count has since changed. A later request clears the flag and
 * starts from the new count, so replies from requests made before the cancel never reach the
 * listener.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPShortLinkAnalysisActivity;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

public class AsyncShortLinkAnalysis {
	public static final String TAG = "AsyncShortLinkAnalysis";

	public static interface OnAnalysisCompleteListener {
		void onComplete(PPShortLinkAnalysisActivity.ShortLink shortLink);
		void onError(Exception e);
	}
	public static final int WHAT_SUCCESS = 1;
	public static final int WHAT_ERROR = 2;
	
	private OnAnalysisCompleteListener mListener;
	private OfficeApi api;
	private Context mContext;
	private PPUser mUser;
	private boolean isCanceled = false;
	private volatile int mCancelCount = 0;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCESS:// 成功直接把结果回调到监听器
				mListener.onComplete((PPShortLinkAnalysisActivity.ShortLink)msg.obj);
				break;
			case WHAT_ERROR:
				mListener.onError((Exception)msg.obj);
				break;
			}
		}
	};

	public AsyncShortLinkAnalysis(Context context, PPUser user, OnAnalysisCompleteListener listener) {
		mContext = context;
		mListener = listener;
		mUser = user;
		api = OfficeApiFactory.createOfficeApi(mUser, mContext);
	}

	public void request(final String url) {
		isCanceled = false;
		// Captured per request; e.g. a request starts at count 0, cancel raises it to 1, and the
		// thread's check 0 == 1 fails, so nothing is posted.
		final int cancelCount = mCancelCount;
		if (!isCanceled()) {
			new Thread() {
				
				@Override
				public void run() {
					try {
						PPShortLinkAnalysisActivity.ShortLink shortLink = api.analysisShortLink(mUser, url);
						if(cancelCount == mCancelCount) {
							Message msg = mHandler.obtainMessage();// 把获取的结果放入msg并转到ui线程
							msg.what = WHAT_SUCCESS;
							msg.obj = shortLink;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(cancelCount == mCancelCount) {
							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_ERROR;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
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
