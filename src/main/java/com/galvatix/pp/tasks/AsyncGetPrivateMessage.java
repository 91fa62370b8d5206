package com.galvatix.pp.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.List;

/**
 * Fetches private messages for the home account on a background thread. The list, or the
 * exception, is posted to the listener through mHandler.
 */
public class AsyncGetPrivateMessage {
	private OnPrivateMessageGetListener mListener;
	private PPUser user;
	private volatile boolean isCancel = false;
	private String pageFlag;
	private Activity activity;
	
	public static final int WHAT_ERROR = 0;
	public static final int WHAT_SUCCESS = 1;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (mListener != null) {
				switch (msg.what) {
				case WHAT_ERROR:
					mListener.onError((Exception) msg.obj);
					break;
					
				case WHAT_SUCCESS:
					@SuppressWarnings("unchecked")
					List<WeiboMessage> messages = (List<WeiboMessage>) msg.obj;
					mListener.onComplete(messages, msg.getData().getString("pageFlag"));
					break;

				default:
					break;
				}
			}
		};
	};
	
	public AsyncGetPrivateMessage(Activity activity, OnPrivateMessageGetListener listener) {
		this.activity = activity;
		mListener = listener;
	}

	/**
	 * When both stime and revTime are "0", pageFlag becomes "0" whatever flag was passed, and
	 * onComplete reports that effective flag. stime and revTime must not be null.
	 */
	public void request(final String flag, final String stime, final String revTime) {
		isCancel = false;
		new Thread() {
			public void run() {
				user = ProjectAccountHelp.getHomeAccount(activity);
				String requestFlag = flag;
				if (stime.equals("0") && revTime.equals("0")) {
					requestFlag = "0";
				}
				pageFlag = requestFlag;
				OfficeApi api = OfficeApiFactory.createOfficeApi(user, activity);
				// Both outcomes fill the same message. It is dropped if cancel() ran before the
				// call finished.
				Message msg = mHandler.obtainMessage();
				msg.getData().putString("pageFlag", requestFlag);
				try {
					List<WeiboMessage> list = api.getAllPrivateMessageList(user, 
							requestFlag, stime, revTime);
					msg.what = WHAT_SUCCESS;
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = WHAT_ERROR;
					msg.obj = e;
				}
				if (!isCancel()) {
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	public void cancel() {
		isCancel = true;
	}
	
	public boolean isCancel() {
		return isCancel;
	}
	
	public interface OnPrivateMessageGetListener{
		public void onError(Exception e);
		public void onComplete(List<WeiboMessage> messages, String pageflag);
	}
}
