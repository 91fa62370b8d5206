/*
 * Runs the out-of-band OAuth 1.0a login for the remote microblog API in two phases that share one
 * instance. startOauth fetches a request token on a worker thread and posts the authorize URL to a
 * main-thread handler, which opens SohuOauthWebViewActivity for a result. handleOnActivityResult
 * then exchanges the returned verifier for an access token, signs a profile request and maps the
 * JSON into a PPUser for the listener. The consumer and provider fields carry the request token
 * between the phases, so startOauth must have succeeded on the same object before
 * handleOnActivityResult runs.
 */
package com.galvatix.pp.net.office.sohu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.views.WaitDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SohuOauthUtil {

    /**
     * Message codes for the handler; only the success message carries a value, the authorize URL
     * in obj.
     */
    private static final int WHAT_FAILED = 0;
    private static final int WHAT_SUCCESS = 1;
    private Dialog dialog;
    /**
     * Set by the dialog's cancel listener on the UI thread and read by the worker; once true the
     * result is dropped, and nothing shown here clears it again.
     */
    private boolean isCancel = false;
    private Activity activity;

    /**
     * The consumer holds the app key and secret, plus whichever token the latest retrieve call
     * stored; the provider keeps the request-token state that the access-token exchange depends
     * on.
     */
    private CommonsHttpOAuthConsumer commonConsumer;
    private CommonsHttpOAuthProvider commonProvider;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object; the dialog is dismissed first on both outcomes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (WHAT_SUCCESS == msg.what) {
                String oauthUrl = (String) msg.obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("webViewUrl", oauthUrl);
                intent.putExtras(bundle);
                intent.setClass(activity, SohuOauthWebViewActivity.class);
                // The request code lets the host activity route the result back into
                // handleOnActivityResult.
                activity.startActivityForResult(intent, PPAccountManagerActivityNew.REQUEST_CODE_OAUTH_SOHU);
            } else
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.request_failed_retry), Toast.LENGTH_SHORT)
                        .show();
        }
    };

    public void startOauth(Activity activity) {
        this.activity = activity;
        // Cancelling the dialog does not stop the worker thread; it only keeps the finished
        // message from being sent.
        dialog = DialogUtil.showCustomDialog(activity, activity.getResources()
                .getString(R.string.requesting), true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancel = true;
                    }
                });
        Thread thread = new Thread() {
            public void run() {
                // Key and secret come from the first two entries of SOHU_APP, in that order.
                commonConsumer = new CommonsHttpOAuthConsumer(
                        AppKeyManger.SOHU_APP[0],
                        AppKeyManger.SOHU_APP[1]);
                commonProvider = new CommonsHttpOAuthProvider(
                        "http://api.t.sohu.com/oauth/request_token",
                        "http://api.t.sohu.com/oauth/access_token",
                        "http://api.t.sohu.com/oauth/authorize?hd=default&clientType=phone");
                String authUrl;
                System.out.println("Fetching request token...");
                Message msg = handler.obtainMessage();
                try {
                    // The "oob" callback makes the service show the verifier on a page instead of
                    // redirecting; signpost returns the authorize URL with the request token
                    // appended.
                    authUrl = commonProvider.retrieveRequestToken(commonConsumer, "oob");
                    msg.what = WHAT_SUCCESS;
                    msg.obj = authUrl;
                } catch (OAuthException e) {
                    if (e instanceof OAuthExpectationFailedException) {
                        e.printStackTrace();
                        msg.what = WHAT_FAILED;
                    } else {
                        e.printStackTrace();
                        msg.what = WHAT_FAILED;
                    }
                }

                // Skipping the send means no web view opens after the user has cancelled.
                if (!isCancel)
                    handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * 解析验证码，并获取用户信息
     */
    public void handleOnActivityResult(int requestCode, int resultCode,
            Intent data, final PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener) {
        WaitDialog.showDialog(activity, "获取用户信息", false);
        // The network exchange runs in doInBackground; onPostExecute runs on the UI thread to hide
        // the wait dialog and report.
        class InnerAsyncTask extends AsyncTask<Object, String, PPUser> {

            @Override
            protected PPUser doInBackground(Object... arg0) {
                String verificationCode = data
                        .getStringExtra("verifyCode");
                PPUser user;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    // trim drops surrounding whitespace from the verifier; on success the consumer
                    // now holds the access token and secret used for signing below.
                    commonProvider.retrieveAccessToken(commonConsumer,
                            verificationCode.trim());
                    HttpGet request = new HttpGet(
                            "http://api.t.sohu.com/users/show.json");
                    // Signing adds the OAuth header computed from the access token; without it the
                    // profile call is rejected.
                    commonConsumer.sign(request);
                    HttpResponse httpResponse = httpClient.execute(request);
                    String response = readStream(httpResponse.getEntity()
                            .getContent());
                    // Any missing key throws JSONException, which the catch turns into a null
                    // result and the failure toast.
                    JSONObject json = new JSONObject(response);
                    user = new PPUser();
                    user.setType(4);
                    user.setAccount(json.getString("id"));
                    user.setNick(json.getString("screen_name"));
                    user.setLocation(json.getString("location"));
                    user.setIntroduction(json.getString("description"));
                    user.setHeadUrl(json.getString("profile_image_url"));
                    user.setFanNum(json.getInt("followers_count"));
                    user.setIdolNum(json.getInt("friends_count"));
                    user.setFavouritesNum(json.getInt("favourites_count"));
                    user.setTweetNum(json.getInt("statuses_count"));
                    // The stored token and secret let later calls be signed without repeating the
                    // login.
                    user.setToken(commonConsumer.getToken());
                    user.setToken_secret(commonConsumer.getTokenSecret());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on both the success and the null-return path, releasing the client's
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return user;
            }

            @Override
            protected void onPostExecute(PPUser user) {
                WaitDialog.hideDialog(activity);
                if (user == null) {
                    Toast.makeText(activity, "网络发生异常,请重新授权!",
                            Toast.LENGTH_LONG).show();
                } else {
                    mGetUserInfoListener.onGetUserInfo(user);
                }
            }
        }
        new InnerAsyncTask().execute();
    }

    /**
     * Reads one byte at a time until -1 and closes the stream; toString decodes the bytes with the
     * platform default charset.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            int value = is.read();
            if (value == -1) {
                break;
            }
            baos.write(value);
        }
        is.close();
        baos.close();
        return baos.toString();
    }
}
