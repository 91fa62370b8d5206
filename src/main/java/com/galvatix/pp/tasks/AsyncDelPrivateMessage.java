package com.galvatix.pp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.views.WaitDialog;

import java.util.List;

/**
 * Deletes every locally stored private message between the home account and the given account. The
 * server is asked first, and local rows are removed only if it reports success.
 */
public class AsyncDelPrivateMessage extends AsyncTask<PPUser, String, String> {

	private Activity activity;
	private PPUser user;
	private String account;
	
	public AsyncDelPrivateMessage(Activity activity, String account) {
		this.activity = activity;
		this.account = account;
	}
	
	@Override
	protected String doInBackground(PPUser... params) {
		user = ProjectAccountHelp.getHomeAccount(activity);
		PrivateMessageRecordDatabaseAction storage = new PrivateMessageRecordDatabaseAction(activity);
		OfficeApi api = OfficeApiFactory.createOfficeApi(user, activity);
		List<WeiboMessage> list = storage.selectMessageByUser(user, account);
		NetWorkBackMessage<String> re = api.delPrivateMessages(user, list);
		if (re.getSuccess()) {
			for (WeiboMessage weiboMessage : list) {
				storage.delWeiBoMessage(weiboMessage.getId());
			}
		}
		storage.close();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The wait dialog is hidden whether or not the deletion succeeded.
		WaitDialog.hideDialog(activity);
		super.onPostExecute(result);
	}
}
