/*
 * Fetches the home account's mutual-follow list page by page, starting at page 0, until a page
 * comes back empty. It then writes the combined list to the local database for that account. The
 * listener only learns that loading finished; the list itself is not passed to it.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MutualUserDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class AsyncMutualUser extends AsyncTask<List<PPUser>, List<PPUser>, List<PPUser>> {

	private PPUser currentUser;

	private MutualUserDatabaseAction muDb;

	private Activity activity;

	public interface OnLoadCompleteListener {

		public void onLoadComplete();
	}

	private OnLoadCompleteListener mListener;

	private int page = 0;

	public AsyncMutualUser(Activity activity, OnLoadCompleteListener listener) {
		this.activity = activity;
		this.mListener = listener;
	}

	@Override
	protected List<PPUser> doInBackground(List<PPUser>... params) {

		currentUser = ProjectAccountHelp.getHomeAccount(activity);

		OfficeApi officeApi = OfficeApiFactory.createOfficeApi(currentUser, activity);

		List<PPUser> tempFriendsList;
		List<PPUser> finalFriendsList = new ArrayList<PPUser>();

		// Paging stops at the first empty page: pages 0 and 1 with entries and an empty page 2
		// leave page at 2. The page field is never reset.
		while ((tempFriendsList = officeApi.getMutual_list(currentUser, page)).size() > 0) {
			tempFriendsList = officeApi.getMutual_list(currentUser, page);
			page++;
			finalFriendsList.addAll(tempFriendsList);
		}

		muDb = new MutualUserDatabaseAction(activity);
		muDb.insertData(finalFriendsList, currentUser);
		muDb.close();
		return finalFriendsList;
	}

	@Override
	protected void onPostExecute(List<PPUser> result) {
		WaitDialog.hideDialog(activity);
		if (mListener != null && !isCancelled()) {
			mListener.onLoadComplete();
		}
	}
}
