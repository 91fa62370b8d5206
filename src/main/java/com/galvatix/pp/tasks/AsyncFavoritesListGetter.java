package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of favorites on a plain thread. Results are delivered on the thread whose
 * Looper created mHandler, so build this object on the UI thread.
 */
public class AsyncFavoritesListGetter {
	private Context mContext;
	private PPUser mLoginUser;
	private OnGetListener mListener;
	private volatile boolean isCancel = false;
	public static final int WHAT_SUCCESS = 1;
	public static final int WHAT_ERROR = 2;
	
	/**
	 * The bundle keys read here must match those written in request().
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCESS:
				Bundle bundle = msg.getData();
				List<PPMessage> data = bundle.getParcelableArrayList("data");
				int requestPage = bundle.getInt("requestpage");
				boolean hasnext = bundle.getBoolean("hasnext");
				long pagetime = bundle.getLong("pagetime");
				String lastid = bundle.getString("lastid");
				mListener.onComplete(data, requestPage, hasnext, pagetime, lastid);
				break;

			case WHAT_ERROR:
				mListener.onError((Exception)msg.obj);
				break;
				
			default:
				break;
			}
		}
	};
	
	public AsyncFavoritesListGetter(Context context, PPUser loginUser, OnGetListener listener) {
		mContext = context;
		mLoginUser = loginUser;
		mListener = listener;
	}
	
	/**
	 * Each call starts a new thread. cancel() only suppresses delivery and does not stop a request
	 * in flight. A later request resets the flag, so an earlier thread still running may deliver
	 * too.
	 */
	public void request(final int requestPage, final int pageFlag, final long pagetime, final String lastid) {
		isCancel = false;
		new Thread(){
			@Override
			public void run() {
				if (!isCancel) {
					OfficeApi api = OfficeApiFactory.createOfficeApi(mLoginUser, mContext);
					try {
						// getFavoritesList must return an ArrayList of PPMessage, a Boolean
						// hasnext, a Long pagetime and a String lastid, in that order. A bad cast
						// below is caught and reported through onError.
						Object[] data = api.getFavoritesList(mLoginUser, requestPage, pageFlag, pagetime, lastid);
						if (!isCancel && mListener != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_SUCCESS;
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("data", (ArrayList<PPMessage>)data[0]);
							bundle.putInt("requestpage", requestPage);
							bundle.putBoolean("hasnext", (Boolean)data[1]);
							bundle.putLong("pagetime", (Long)data[2]);
							bundle.putString("lastid", (String)data[3]);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (!isCancel && mListener != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_ERROR;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}
	
	public void cancel() {
		isCancel = true;
	}
	
	public interface OnGetListener {
		public void onError(Exception e);
		public void onComplete(List<PPMessage> data, int requestPage, boolean hasnext, long pagetime, String lastid);
	}
}
