/*
 * Binds a Weibo account to the stats server in two background requests. First the authorization
 * code is exchanged for a token and uid. If that uid is the given user's account, the token is
 * then submitted to bind it. The listener gets success or failure through onBind and a uid
 * mismatch through onError, unless the task was cancelled.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpClient;

import org.json.JSONObject;

public class AsyncBindWeiboToCountAppTask extends
        AsyncTask<Object, String, Integer> {
    public static final int BIND_SUCCESS = 1;
    public static final int BIND_FAILED = 0;
    public static final int BIND_NOT_CURRENT_USER = -1;

    private Context mContext;
    private OnBindListener mListener;

    public AsyncBindWeiboToCountAppTask(Context context, OnBindListener l) {
        mContext = context;
        mListener = l;
    }

    /**
     * params[0] must be the code string and params[1] a PPUser. Any exception, including one
     * thrown below for a nonzero error_code, ends in BIND_FAILED. A task cancelled before it
     * starts also gives BIND_FAILED.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        if (!isCancelled()) {
            PPHttpClient client = new PPHttpClient();
            try {
                String code = (String) params[0];
                String response = client
                        .httpGet("http://t.appstats.example/tongji/sina/authorize/token",
                                "code=" + code + "&inajax=1");
                JSONObject json = new JSONObject(response);
                // error_code 0 means success. Any other value aborts with the server's msg, which
                // is only printed.
                if (json.getInt("error_code") != 0) {
                    throw new Exception(json.getString("msg"));
                }
                String token = json.getString("access");
                String expire_in = json.getString("expires_in");
                String uid = json.getString("uid");

                PPUser user = (PPUser) params[1];
                // The uid is compared as a string, so for example "123" and "0123" do not match.
                if (user.getAccount().equals(uid)) {
                    // The same client sends the token, the expiry and the uid back as query
                    // parameters.
                    String response2 = client
                            .httpGet(
                                    "http://t.appstats.example/tongji/sina/authorize/account",
                                    "inajax=1&access=" + token + "&expires_in="
                                            + expire_in + "&uid=" + uid);
                    JSONObject json2 = new JSONObject(response2);
                    if (json2.getInt("error_code") != 0) {
                        throw new Exception(json2.getString("msg"));
                    }
                    return BIND_SUCCESS;
                } else {
                    return BIND_NOT_CURRENT_USER;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return BIND_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (!isCancelled()) {
            if (mListener != null) {
                switch (result) {
                    case BIND_FAILED:
                        mListener.onBind(false);
                        break;
                    case BIND_SUCCESS:
                        mListener.onBind(true);
                        break;
                    case BIND_NOT_CURRENT_USER:
                        mListener.onError();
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

    public interface OnBindListener {
        public void onError();

        public void onBind(boolean result);
    }
}
