/*
 * Checks in the background whether a given user's account appears in the account list the stats
 * server returns for a path segment. If the server answers with an HTML page, it logs in once with
 * the saved PP credentials and asks again. doInBackground reduces the outcome to one of three
 * codes. onPostExecute maps these to OnCheckListener calls unless the task was cancelled.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPHttpParameter;
import com.bean.PPUser;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.net.PPHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AsyncAuthorizeCheckTask extends AsyncTask<Object, String, Integer> {
    public static final int CHECK_RESULT_ERROR = -1;
    public static final int CHECK_RESULT_NOT_EXISTS = 0;
    public static final int CHECK_RESULT_EXISTS = 1;

    private Context mContext;
    private OnCheckListener mListener;

    public AsyncAuthorizeCheckTask(Context context, OnCheckListener l) {
        mContext = context;
        mListener = l;
    }

    /**
     * params[0] goes into the URL path and params[1] must be a PPUser. A task cancelled before it
     * starts returns CHECK_RESULT_NOT_EXISTS.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        if (!isCancelled()) {
            PPHttpClient client = new PPHttpClient();
            String url = "http://t.appstats.example/tongji/" + params[0] + "/account/data";
            String loginCountUrl = "http://t.appstats.example/tongji/member/dologin";
            PPUser user = (PPUser) params[1];
            String response;
            try {
                response = client.httpGet(url, "");
                // Not logged in: the server answers with an HTML page, so log in and retry
                if (response.startsWith("<!DOCTYPE")) {
                    String[] account = LoginAccountSave.getPPAccount(mContext);
                    String username = account[0];
                    String pwd = account[1];
                    List<PPHttpParameter> login = new ArrayList<PPHttpParameter>();
                    login.add(new PPHttpParameter("username", username));
                    login.add(new PPHttpParameter("password", pwd));
                    login.add(new PPHttpParameter("keep", "1"));
                    client.httpPost(loginCountUrl, login);
                    // Only one retry is made. If the second reply is still HTML, the JSONArray
                    // parse below throws and the result is CHECK_RESULT_ERROR.
                    response = client.httpGet(url, "");
                }
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    long uid = o.getLong("uid");
                    // uid is compared as a number with the account parsed as a long, so for
                    // example uid 12345 matches account "12345". An account that is not numeric
                    // throws, which gives CHECK_RESULT_ERROR. An empty array, or one with no
                    // match, gives NOT_EXISTS.
                    if (uid == Long.valueOf(user.getAccount())) {
                        return CHECK_RESULT_EXISTS;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return CHECK_RESULT_ERROR;
            }
        }
        return CHECK_RESULT_NOT_EXISTS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (!isCancelled()) {
            if (mListener != null) {
                // doInBackground returns only these three codes.
                switch (result) {
                    case CHECK_RESULT_ERROR:
                        mListener.onError();
                        break;
                    case CHECK_RESULT_NOT_EXISTS:
                        mListener.onChecked(false);
                        break;
                    case CHECK_RESULT_EXISTS:
                        mListener.onChecked(true);
                        break;
                }
            }
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnCheckListener {
        public void onError();

        public void onChecked(boolean exists);
    }
}
