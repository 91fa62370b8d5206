/*
 * Fetches the current user's bound app keys and access tokens from the server on the worker
 * thread, then on the UI thread parses the reply, stores the keys through AppKeyManger and the
 * tokens in the app-key database, and reports through the listener. onPostExecute first fills two
 * lists from bindinfo.custom via addList, then tagUsed marks which of those tokens are in use, so
 * the lists must be filled before marking. A null reply or a top-level JSONException ends in
 * onFail; otherwise callback runs after both stores are written.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.AppKeyBean;
import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.PPHttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取后台最新的key和token并保存
 * 
 */
public class AsyncGetUserTokenAndAppKey extends
		AsyncTask<String, Integer, String> {
	/**
	 * Gets callback after keys and tokens are saved, or onFail when the reply is missing or
	 * malformed.
	 */
	private GetUserTokenAndAppKeyListener listener;
	private Context context;
	/**
	 * Filled by addList with one entry per app under each provider, then saved as a whole in
	 * onPostExecute.
	 */
	private List<AppKeyBean> appKeyBeanList = new ArrayList<AppKeyBean>();
	/**
	 * One entry per bound account; entries start unused and tagUsed may set them to used before
	 * they are inserted.
	 */
	private List<UserTokenInfo> userTokenInfoList = new ArrayList<UserTokenInfo>();

	public AsyncGetUserTokenAndAppKey(Context context, PPUser user,
			GetUserTokenAndAppKeyListener listener) {
		this.listener = listener;
		this.context = context;
		this.user = user;
	}

	private PPUser user;

	@Override
	protected String doInBackground(String... params) {
		PPHttpRequest request = new PPHttpRequest();
		// The user type is sent with the request; a null return is treated as failure in
		// onPostExecute.
		return request.getPPAppKeyAndTokenList(user.getType());
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing bindinfo object throws JSONException, which lands in onFail.
				json = json.getJSONObject("bindinfo");
				if (json.has("custom")) {
					JSONObject jsonObject = json.getJSONObject("custom");
					if (jsonObject.has("tencent")) {
						JSONObject tencent = jsonObject.getJSONObject("tencent");
						// The number is the provider code stored in each AppKeyBean and token, 2
						// for tencent and 1 for sina as noted on addList.
						addList(tencent, 2);
					}
					if (jsonObject.has("sina")) {
						JSONObject sina = jsonObject.getJSONObject("sina");
						addList(sina, 1);
					}
				}
				// Must run after addList so the tokens it marks already exist in
				// userTokenInfoList.
				tagUsed(json);

				AppKeyManger.save(appKeyBeanList);
				AppKeyDataBaseAction mDatabase = new AppKeyDataBaseAction(
						context);
				// Writes the tokens with their used flags; the database is closed right after, so
				// mDatabase is not reused.
				mDatabase.insertAppkeyInfo(userTokenInfoList);
				mDatabase.close();
				listener.callback();

			} catch (JSONException e) {
				listener.onFail();
				e.printStackTrace();
			}
		} else {
			listener.onFail();
		}
	}

	private void addList(JSONObject json, int type) {// 1sina 2tencent
		// Each key of the provider object names one app, whose value holds its credentials and an
		// optional bind array of accounts.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();

			JSONObject value;
			// The try is per key, so a JSONException in one app skips the rest of that app and
			// continues with the next key; an app whose bind array fails part-way keeps its
			// AppKeyBean and the tokens read before the failure.
			try {
				value = json.getJSONObject(key);
				String appidStr = value.getString("appid");
				int appid = Integer.parseInt(appidStr);

				String appname = value.getString("appname");
				String appkey = value.getString("appkey");
				String appsecret = value.getString("appsecret");
				String bindurl = value.getString("bindurl");

				AppKeyBean sinaAppKeyBean = new AppKeyBean(type, appid,
						appname, appkey, appsecret, bindurl);
				appKeyBeanList.add(sinaAppKeyBean);

				if (value.has("bind")) {
					JSONArray jarry = value.getJSONArray("bind");
					int length = jarry.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jarry.getJSONObject(i);

						String bidStr = jsonObject.getString("bid");
						int bid = Integer.parseInt(bidStr);
						String bind_username = jsonObject
								.getString("bind_username");
						String bind_access_token = jsonObject
								.getString("bind_access_token");
						String bind_token_secret = jsonObject
								.getString("bind_token_secret");
						String expires_in = jsonObject.getString("expires");
						// The trailing 0 marks the token as not in use; tagTencent may later set
						// it to 1.
						UserTokenInfo tokenInfo = new UserTokenInfo(bid, appid,
								bind_username, bind_access_token,
								bind_token_secret, appname, appkey, appsecret,
								expires_in, 0);
						userTokenInfoList.add(tokenInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Both arrays share one try, so a JSONException while reading sina also skips the tencent
	 * array.
	 */
	private void tagUsed(JSONObject json) {
		JSONArray jarry;
		try {
			if (json.has("sina")) {
				jarry = json.getJSONArray("sina");
				tagTencent(jarry);
			}
			if (json.has("tencent")) {
				jarry = json.getJSONArray("tencent");
				tagTencent(jarry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each entry, finds the first token in userTokenInfoList with the same bind_username and a
	 * bid equal to mybid, marks it used and moves on to the next entry; the search covers tokens
	 * from both providers. Example: an entry with bind_username "a" and mybid "7" marks the token
	 * whose account is "a" and bid is 7.
	 */
	private void tagTencent(JSONArray jarry) {
		int length = jarry.length();
		loop1: for (int i = 0; i < length; i++) {
			try {
				JSONObject jsonObject = jarry.getJSONObject(i);
				String account = jsonObject.getString("bind_username");
				String myBidStr = jsonObject.getString("mybid");
				int myBid = Integer.parseInt(myBidStr);
				for (UserTokenInfo info : userTokenInfoList) {
					if (info.getUser_account().equals(account)
							&& info.getBid() == myBid) {
						info.setUsed(1);
						continue loop1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public interface GetUserTokenAndAppKeyListener {
		public void callback();

		public void onFail();
	}
}
