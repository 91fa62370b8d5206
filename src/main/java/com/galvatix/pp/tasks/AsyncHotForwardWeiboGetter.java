/*
 * Loads one page of hot forwarded weibo messages on a plain background thread and hands the result
 * to the listener on the thread that built the getter, through mHandler. request starts the
 * thread, which packs the list, has-next flag and next page into a Bundle; cancel() sets a
 * volatile flag that the thread checks before posting. Because mHandler uses the no-argument
 * Handler constructor, the getter must be constructed on a thread with a Looper, such as the UI
 * thread.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取热门转发微博
 *
 */
public class AsyncHotForwardWeiboGetter {
	public static final String TAG = "AsyncNearWeiboGetter";

	public static final int WHAT_SUCCESS = 1;
	public static final int WHAT_ERROR = 2;

	private Context mContext;
	private OnGetListener mListener;
	private PPUser mUser;
	private OfficeApi api;
	/**
	 * volatile because the worker thread reads it while another thread may set it through
	 * cancel().
	 */
	private volatile boolean isCanceled = false;

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCESS:
				Bundle b = msg.getData();
				// handleMessage does not recheck isCanceled, so a message posted before cancel()
				// still reaches the listener.
				List<PPMessage> list = b.getParcelableArrayList("data");
				boolean hasnext = b.getBoolean("hasnext");
				int nextpage = b.getInt("nextpage");
				int requestpage = b.getInt("requestpage");
				mListener.onComplete(list, hasnext, nextpage, requestpage);
				break;

			case WHAT_ERROR:
				mListener.onError((Exception) msg.obj);
				break;

			}
		}

	};

	public AsyncHotForwardWeiboGetter(Context context, PPUser user,
			OnGetListener listener) {
		mContext = context;
		mListener = listener;
		mUser = user;
		api = OfficeApiFactory.createOfficeApi(mUser, mContext);
	}

	public void request(final int page) {
		// Clearing the flag here lets a getter that was cancelled start a new request.
		isCanceled = false;
		if (!isCanceled()) {
			new Thread() {
				@SuppressWarnings("unchecked")
				public void run() {
					try {
						// 获取数据
						Object[] result = api.getHotForwardWeibo(mUser, page);
						// 未取消且有监听时通知主线程
						if (!isCanceled() && mListener != null) {
							List<PPMessage> list = (List<PPMessage>) result[0];
							boolean hasnext = (Boolean) result[1];
							int nextpage = (Integer) result[2];

							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("data",
									(ArrayList<? extends Parcelable>) list);
							bundle.putBoolean("hasnext", hasnext);
							bundle.putInt("nextpage", nextpage);
							// The requested page is echoed back so the listener can match a reply
							// to its request when several requests are in flight.
							bundle.putInt("requestpage", page);

							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_SUCCESS;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Errors are reported only when not cancelled and a listener is set; the
						// exception travels in msg.obj.
						if (!isCanceled() && mListener != null) {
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
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
	
	public interface OnGetListener {
		public void onComplete(List<PPMessage> list, boolean hasnext,
				int nextpage, int requestpage);

		public void onError(Exception exception);
	}
}
