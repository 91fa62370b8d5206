/*
 * Runs a browser-based OAuth login and turns its result into a PPUser for a listener. authorize
 * opens TAuthView, and the token comes back as a broadcast. AuthReceiver, registered in the
 * constructor, handles that broadcast by asking first for the openid and then for the user info,
 * showing a wait dialog during each step. The token and expiry fields are written in onReceive and
 * read later in getPPUserByID. Callers must call unregisterIntentReceivers when done, because the
 * constructor registers the receiver against the activity.
 */
package com.galvatix.pp.net.office.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.views.WaitDialog;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class QqOauthUtil {
    /**
     * Comma-separated permissions requested in the authorize intent.
     */
    private static final String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
    private static final String target = "_slef";
    private static final String CALLBACK = "auth://tauth.qq.com/";
	public static final int PROGRESS = 0;
    private Activity activity;
    private AuthReceiver receiver;
    private String access_token;
    private String expires_in;
	private PPAccountManagerActivityNew.OnGetUserInfoListener listener;

    
    public QqOauthUtil(Activity activity,PPAccountManagerActivityNew.OnGetUserInfoListener listener) {
    	// All WebView cookies are removed before login, so the auth page opens without a stored
    	// session.
    	CookieSyncManager.createInstance(activity);
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        this.activity = activity;
		this.listener = listener;
		registerIntentReceivers();
	}
    
    public void authorize() {
        Intent intent = new Intent(activity , TAuthView.class);
        intent.putExtra("client_id", AppKeyManger.QQ_APP[0]);
        intent.putExtra("scope", scope);
        intent.putExtra("target", target);
        intent.putExtra("callback", CALLBACK);
        activity.startActivity(intent);
    }

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        // The overload that takes an export flag exists from API 33. RECEIVER_NOT_EXPORTED limits
        // the receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
	}
	
	public void unregisterIntentReceivers() {
		activity.unregisterReceiver(receiver);
    }
    
	private class AuthReceiver extends BroadcastReceiver {

    	@Override
        public void onReceive(Context context, Intent intent) {
        	Bundle exts = intent.getExtras();
    		access_token= exts.getString("access_token");
    		expires_in = exts.getString("expires_in");
        	if(access_token != null) {
        		WaitDialog.showDialog(activity, "获取数据中", false);
        		//拿着access_token去获取openid
    			TencentOpenAPI.openid(access_token, new Callback(){
    				@Override
    				public void onSuccess(final Object obj) {
    					activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								WaitDialog.hideDialog(activity);
								getPPUserByID(((OpenId)obj).getOpenId());
							}
    					});
					}
    				@Override
    				public void onFail(int ret, String msg) {
    					activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								WaitDialog.hideDialog(activity);
								Toast.makeText(activity, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
							}
    					});
    				}
    			});
        	} else {
        		Toast.makeText(activity, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
        	}
        }
    	/**
    	 * Shows a new wait dialog, because the first one was hidden just before this call, and
    	 * fetches the profile for the given openid.
    	 */
    	private void getPPUserByID(final String id){
    		WaitDialog.showDialog(activity, "获取数据中", false);
    		//拿着access_token去获取用户信息
    		TencentOpenAPI.userInfo(access_token, AppKeyManger.QQ_APP[0], id, new Callback(){
				@Override
				public void onSuccess(final Object obj) {
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							//获取到用户信息，创建一个ppuser并返回给资料
							WaitDialog.hideDialog(activity);
							UserInfo uInfo = (UserInfo)obj;
							PPUser user = new PPUser();
							// The openid becomes the account. Token, expiry and type 6 mark the
							// user as coming from this login, and the token secret is set empty.
							user.setAccount(id);
							user.setNick(uInfo.getNickName());
							user.setHeadUrl(uInfo.getIcon_100());
							user.setToken(access_token);
							user.setToken_secret("");
							user.setExpires_in(expires_in);
							user.setType(6);
							listener.onGetUserInfo(user);
							
						}
					});
					
				}
				@Override
				public void onFail(int ret, String msg) {
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							WaitDialog.hideDialog(activity);
							Toast.makeText(activity, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
						}
					});
					
				}
    		});
    	}
    }

}
