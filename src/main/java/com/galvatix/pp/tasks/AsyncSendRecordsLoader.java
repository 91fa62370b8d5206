/*
 * Loads one page of sent messages in the background and hands the list and its size to an
 * OnLoadCompleteListener. type selects the source: 1 asks the OfficeApi, which for user type 1
 * pages by number and otherwise continues after the last message already held; 2 fetches records
 * for a date through PPHttpRequest and parses them with PPSendRecordsParser. On any error, or any
 * other type, mMessages stays null and lastSize 0, and the listener receives exactly those.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.json.PPSendRecordsParser;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class AsyncSendRecordsLoader extends AsyncTask<Calendar, String, Void> {

	/**
	 * 加载更多完成的回调接口
	 */
	public interface OnLoadCompleteListener {
		public void onloadComplete(List<PPMessage> messages, int lastSize);
	}

	

	private List<PPMessage> mMessages;

	private OnLoadCompleteListener mListener;

	private Context mContext;

	private PPUser mUser;

	private int page;

	private int lastSize;
	
	private PPMessage lastMessage;
	
	private List<PPMessage> tempMessage;
	
	private int type;

	public AsyncSendRecordsLoader(Context context, PPUser user, int page,
			OnLoadCompleteListener listener, int nowType, List<PPMessage> haveMessageList, boolean refreshHead) {
		mUser = user;
		this.page = page;
		mContext = context;
		mListener = listener;
		type = nowType;
		// lastMessage is the paging cursor for the non-page-number branch; it stays null on a head
		// refresh or when no messages are held, so that request is made without a cursor.
		if( ! refreshHead && haveMessageList != null && haveMessageList.size() > 0) {
			lastMessage = haveMessageList.get(haveMessageList.size() - 1);
		}
	}

	@Override
	protected Void doInBackground(Calendar... params) {
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			
			OfficeApi officeRequest = OfficeApiFactory.createOfficeApi(mUser,mContext);

			try {
				switch (type) {
				case 1:
					if(mUser.getType() == 1)
						mMessages = officeRequest.getSinaSendPPMessage(mContext, 1, mUser, page);
					else {
						mMessages = officeRequest.getTencentSendPPMessage(mContext, "1", mUser, lastMessage );
					}
					break;
				case 2:
					// Type 2 needs a Calendar as the first execute argument; without one params[0]
					// throws and the listener gets null.
					Calendar cal = params[0];
					mMessages = PPSendRecordsParser.parser(
							httpRequest.getSendRecords(mUser, page, cal), mUser);
					break;
				}

				if (type == 2) {
					lastSize = mMessages.size();
				} else {
					lastSize = mMessages.size();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// The message is published, but onProgressUpdate does nothing with it.
				publishProgress(e.getMessage());
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null && !isCancelled()) {
			mListener.onloadComplete(mMessages, lastSize);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
