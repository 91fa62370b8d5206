package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.HashMap;

/**
 * Queries unread counts for the user and type given to the constructor; the execute params are
 * unused.
 */
public class AsyncGetUnReadMessage extends AsyncTask<String, String, HashMap<String, String>> {
	private Context context;
	private PPUser user; 
	private String type;
	private UnReadMessageListener unReadMessageListener;
	
	public AsyncGetUnReadMessage(Context context, PPUser user, String type, UnReadMessageListener l) {
		this.user =user;
		this.type =type;
		this.context = context;
		unReadMessageListener = l;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		OfficeApi http =OfficeApiFactory.createOfficeApi(user, context); 
		HashMap<String, String> map =http.getUnread(context, user,type);
		return map;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, String> map) {
		// A null map is not passed on, so the listener runs only when a result arrived.
		if (map != null && unReadMessageListener != null)
			unReadMessageListener.getUnReadCountCallBack(map);
		super.onPostExecute(map);
	}
	
	public interface UnReadMessageListener {
		public void getUnReadCountCallBack(HashMap<String, String> unReadMap);
	}
}
