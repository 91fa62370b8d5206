/*
 * Uploads an OAuth record on a background thread, signs in again with whichever saved account
 * exists, and reports the upload's JSON result through a callback. upload builds a Handler on the
 * calling thread, which needs a Looper, so the callback runs there. The worker thread only posts
 * messages to that Handler. cancel clears the handler, and every post first checks it for null, so
 * results that arrive after cancel are dropped.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bean.OAuth;
import com.bean.PPUser;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.net.PPHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAuthUpload {
    /**
     * 上传授权信息成功
     */
    public static final int MSG_ONUPLOAD = 1;
    public static final int MSG_GET_ACCOUNTS = 2;
    /**
     * 上传授权信息失败
     */
    public static final int MSG_UPLOAD_FAILED = 3;
    /**
     * 网络连接错误
     */
    public static final int MSG_NET_CONNECTION_ERROR = 4;
    /**
     * 返回数据错误
     */
    public static final int MSG_DATA_ERROR = 5;
    public static final int MSG_OAUTH_2 = 6;
    private Handler mHandler;

    /**
     * The callback gets (what, error text, data, 0). On success, data is the "bid" value, or null
     * if the reply has none. On failure, data is null and the error text carries a message.
     */
    public void upload(final Context context, final OAuth pauth, final AuthUploadCallback callback) {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_OAUTH_2:
                        callback.onUpload(msg.what, null, null, 0);
                        break;
                    case MSG_DATA_ERROR:
                        callback.onUpload(msg.what, "获取数据异常", null, 0);
                        break;
                    case MSG_GET_ACCOUNTS:
                        break;
                    case MSG_NET_CONNECTION_ERROR:
                        callback.onUpload(msg.what, (String) msg.obj, null, 0);
                        break;
                    case MSG_ONUPLOAD:
                        callback.onUpload(msg.what, null, (String) msg.obj, 0);
                        break;
                    case MSG_UPLOAD_FAILED:
                        // For example, the reply {"error":true,"msg":"x"} reaches the callback as
                        // "上传授权信息失败!x".
                        callback.onUpload(msg.what, "上传授权信息失败!" + msg.obj, null, 0);
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                String data;
                try {
                    PPHttpRequest httpRequest = new PPHttpRequest();
                    data = httpRequest.uploadOauthInfo(pauth);
                    // The re-login runs after the upload and before its reply is parsed, so it
                    // happens whatever the result. The saved PP username comes first; the Weibo
                    // token is used only when the username is empty.
                    String[] account = LoginAccountSave.getPPAccount(context);
                    String username = account[0];
                    String pwd = account[1];
                    if (!username.equals("")) {
                        httpRequest.loginOld(username, pwd);
                    } else {
                        PPUser user = LoginAccountSave.getWeiBoAccount(context);
                        if (!user.getToken().equals("")) {
                            httpRequest.loginByWeiboAccount(user);
                        }
                    }
                    // A reply that is not JSON, or that has no "error" field, throws JSONException
                    // and becomes MSG_DATA_ERROR, which the handler reports with fixed text.
                    JSONObject json = new JSONObject(data);
                    boolean error = json.getBoolean("error");
                    if (!error) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_ONUPLOAD;
                            if (json.has("bid")) {
                                msg.obj = json.getString("bid");
                            }
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_UPLOAD_FAILED;
                            msg.obj = json.getString("msg");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_DATA_ERROR;
                        msg.obj = e.getMessage();
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_NET_CONNECTION_ERROR;
                        msg.obj = e.getMessage();
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();

    }

    /**
     * This only stops delivery; the worker thread runs until its requests finish.
     */
    public void cancel() {
        mHandler = null;
    }

    public interface AuthUploadCallback {
        public void onUpload(int msg, String error, String data, int arg);
    }

}
