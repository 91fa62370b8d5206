/*
 * Registers a new account off the UI thread and, when the reply reports no error, saves the
 * credentials and starts an AsyncLogin with the same username and password. On failure the server
 * message is toasted and, if launched from WelcomeActivity, the app moves to PPRegisterActivity
 * and finishes the welcome screen.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvatix.pp.activities.PPRegisterActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.views.WaitDialog;
import com.mobclick.android.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRegistere extends AsyncTask<String, Integer, String> {

	private Activity activity;
	String username;
	String email;
	String password;
	String confirmPassword;
	String url; 
	
	public AsyncRegistere(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Expects username, email, password and confirmation at indexes 0 to 3; they are kept in
	 * fields so onPostExecute can reuse them.
	 */
	protected String doInBackground(String... params) {
		username = params[0];
		email = params[1];
		password = params[2];
		confirmPassword = params[3];
		
		PPHttpRequest httpRequest = new PPHttpRequest();
		String backJson = httpRequest.regist(email, password, confirmPassword, username);
		return backJson;
	}

	protected void onPostExecute(String result) {
		WaitDialog.hideDialog(activity);
		// If the reply cannot be parsed or lacks a key, error stays empty and the failure branch
		// runs.
		String error = "";
		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			error = json.getString("error");
			message = json.getString("msg");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(error.equals("false")) {
			saveUserNameAndPassWord();
			// Credentials are stored before the login task starts.
			AsyncLogin asyncLogin = new AsyncLogin(activity);
			asyncLogin.execute(username, password);
		} else {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			if(activity instanceof WelcomeActivity) {
				Intent intent = new Intent();
				intent.setClass(activity, PPRegisterActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	private void saveUserNameAndPassWord() {
		LoginAccountSave.savePPAccount(activity,username, password);
		MobclickAgent.onEvent(activity, "register");
	}
}
