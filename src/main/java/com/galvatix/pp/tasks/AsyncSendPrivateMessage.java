/*
 * Sends a private message on a background thread and, when the server accepts it, fetches the
 * newest sent message and stores it in the local database. The activity is refreshed on success,
 * shown the server's message on failure, and its sending progress is dismissed in both cases.
 * Execute arguments are ignored; all input comes through the constructor.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.activities.PrivateSendMessageActivity;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.List;

public class AsyncSendPrivateMessage extends
		AsyncTask<String, Integer, NetWorkBackMessage<String>> {

	public interface OnLoadSendListener {
		void onLoadSend();
	}
	
	private String edit_private;
	private PPUser user;
	private String toUserAccount;
	private Context context;
	private PrivateSendMessageActivity privateMessageActivity;
	
	private OnLoadSendListener mListener;

	public AsyncSendPrivateMessage(PrivateSendMessageActivity privateMessageActivity,
			String edit_private, Context context, PPUser user,
			String toUserAccount, OnLoadSendListener l) {
		this.context = context;
		this.user = user;
		this.toUserAccount = toUserAccount;
		this.edit_private = edit_private;
		this.privateMessageActivity = privateMessageActivity;
		mListener = l;
	}

	@Override
	protected NetWorkBackMessage<String> doInBackground(String... params) {
		OfficeApi api = OfficeApiFactory.createOfficeApi(user, context);
		NetWorkBackMessage<String> nm = api.sendPrivateMessage(edit_private,
				user, toUserAccount);
		// 发送成功后获取最新的发送记录并存入数据库
		if (nm.getSuccess()) {
			PrivateMessageRecordDatabaseAction databaseAction = new PrivateMessageRecordDatabaseAction(
					context);
			// The timestamp of the locally stored sent messages is passed as the page time; of the
			// returned list only element 0 is inserted.
			String pagetime = databaseAction.getSendWeiboMessageTimeStamp(user);
			try {
				List<WeiboMessage> sendMessages = api.getPrivateMessageList(user, "2", pagetime, true);
				if(sendMessages.size() > 0) {
					databaseAction.insertSingleMessage(sendMessages.get(0), user);
				}
			} catch (Exception e) {
				// Errors while syncing the record are only logged; nm still reports the send as
				// successful.
				e.printStackTrace();
			} finally {
				// Closed in finally so the database is released even when fetching or inserting
				// fails.
				databaseAction.close();
			}
		}
		return nm;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(NetWorkBackMessage<String> bool) {
		// The listener is skipped after cancellation, but the toast, refresh and progress
		// dismissal below still run.
		if (mListener != null && !isCancelled()) {
			mListener.onLoadSend();
		}
		if (bool.getSuccess()) {
			Toast.makeText(context, "私信发送成功", Toast.LENGTH_SHORT).show();
			privateMessageActivity.refreshWeiboMessageList();
		} else {
			Toast.makeText(context, bool.getBackMessage(), Toast.LENGTH_SHORT).show();
		}
		privateMessageActivity.dismissmSendingProgress();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
