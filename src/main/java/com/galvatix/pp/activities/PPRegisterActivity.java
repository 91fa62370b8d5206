/*
 * Registration screen that checks the nickname, email and password in a fixed order and, once all
 * pass, shows a wait dialog and hands the values to AsyncRegistere. It can also start a Sina or
 * Tencent OAuth flow instead. Either flow's user result comes back through mGetUserInfoListener
 * into weiboLogin, which shows a wait dialog and runs AsyncLoginWeiboAccount. The Tencent flow
 * returns via onActivityResult, so tencentOauthUtil must still be set when that result arrives.
 * The header back button and the system back key both open PPLoginAndRegisterActivity and finish;
 * the header function button opens LoginActivity instead.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.net.office.sina.SinaOauthUtil;
import com.galvatix.pp.net.office.tencent.TencentOauthUtil;
import com.galvatix.pp.tasks.AsyncLoginWeiboAccount;
import com.galvatix.pp.tasks.AsyncRegistere;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.views.WaitDialog;

import roboguice.inject.InjectView;

public class PPRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.edittext_nick)
	private EditText mUsername;
	@InjectView(R.id.edittext_email)
	private EditText mEmail;
	@InjectView(R.id.edittext_pwd)
	private EditText mPassword;
	@InjectView(R.id.button_reg)
	private Button mRegistButton;
	@InjectView(R.id.btn_function)
	private Button mLoginButton;
	@InjectView(R.id.button_login_sina)
	Button mSinaLoginButton;
	@InjectView(R.id.button_login_tencent)
	Button mTencentLoginButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	/**
	 * Filled by register() from the text fields; normallRegist reads these fields, so it only
	 * sends meaningful values after register() has stored them.
	 */
	private String username;
	private String email;
	private String password;

	private SinaOauthUtil sinaOauthUtil;
	private TencentOauthUtil tencentOauthUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_new);
		initUI();
		listeners();
	}

	private void initUI() {

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton
				.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.reg_account);

		mLoginButton.setVisibility(View.VISIBLE);
		mLoginButton.setBackgroundResource(R.drawable.selector_button_func);
		mLoginButton.setText(R.string.login);
	}

	private void listeners() {
		mRegistButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mTencentLoginButton.setOnClickListener(this);
		mSinaLoginButton.setOnClickListener(this);
	}

	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void register() {
		username = mUsername.getText().toString();
		email = mEmail.getText().toString();
		password = mPassword.getText().toString();
		String emailRegx = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		// Allows 4 to 15 characters from the CJK range, ASCII letters, digits and underscore. Each
		// Java char counts as one, so "ab_1" passes and "abc" fails.
		String usernameRegx = "^[\u4e00-\u9fa5A-Za-z0-9_]{4,15}+$";
		String pwdRegx = "^[A-Za-z0-9]{6,16}+$";
		// These patterns are applied with matches(), so they test the whole string. "abcdef" and
		// "123456" are rejected below, while "abc123" passes.
		String onlyCharsRegx = "[a-zA-Z]+";
		String onlyNumRegx = "\\d+";
		// Only the first failing check shows a toast and takes focus, so one tap reports one
		// error. Empty checks come before format checks so an empty field gets its own message.
		if (username.length() == 0) {
			errorTip("用户名不能为空!");
			mUsername.requestFocus();
		} else if (!username.matches(usernameRegx)) {
			errorTip("用户名格式不正确,可由中文、英文、数字组成,长度在4~15之间(一个中文占3个长度)!");
			mUsername.requestFocus();
		} else if (email.length() == 0) {
			errorTip("邮箱不能为空！");
			mEmail.requestFocus();
		} else if (!email.matches(emailRegx)) {
			errorTip("邮箱格式不正确,请重新输入!");
			mEmail.requestFocus();
		} else if (password.length() == 0) {
			errorTip("密码不能为空!");
			mPassword.requestFocus();
		} else if (!password.matches(pwdRegx)) {
			errorTip("密码格式不正确,请重新输入!");
			mPassword.requestFocus();
		} else if (password.matches(onlyCharsRegx) || password.matches(onlyNumRegx)) {
			errorTip("密码不能为纯字母或纯数字");
			mPassword.requestFocus();
		} else {
			normallRegist();
		}
	}

	public void normallRegist() {
		WaitDialog.showDialog(PPRegisterActivity.this, "正在注册，请等待...", false);
		AsyncRegistere task = new AsyncRegistere(this);
		// AsyncRegistere receives four strings, with the password placed in both the third and
		// fourth slots.
		String[] params = new String[] {this.username,this.email,this.password,this.password};
		task.execute(params);
	}

	private void errorTip(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			backAction();
			break;
		case R.id.btn_function:
			gotoLogin();
			break;
		case R.id.button_login_tencent:
			beginQQAuth();
			break;
		case R.id.button_login_sina:
			beginSinaAuth();
			break;
		case R.id.button_reg:
			// Without a connection nothing is validated or sent; only the toast appears.
			if (!CheckNetworkAvailable.isNetworkAvailable(PPRegisterActivity.this)) {
				Toast.makeText(PPRegisterActivity.this, "抱歉，无网络连接...",
						Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// backAction starts the hub screen and finishes before the default back handling runs.
		backAction();
		super.onBackPressed();
	}

	private void backAction() {
		Intent intent = new Intent();
		intent.setClass(PPRegisterActivity.this, PPLoginAndRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shared by both OAuth flows, so a user from either provider goes through weiboLogin.
	 */
	private PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener = new PPAccountManagerActivityNew.OnGetUserInfoListener() {

		@Override
		public void onGetUserInfo(PPUser user) {
			weiboLogin(user);
		}

	};

	private void beginSinaAuth() {
		// Each tap builds a new helper, replacing any earlier one.
		sinaOauthUtil = null;
		sinaOauthUtil = new SinaOauthUtil(this, AppKeyManger.SINA_APP_PP[0],
				AppKeyManger.SINA_APP_PP[1], "http://weibo-callback.example");
		sinaOauthUtil.startOauth(mGetUserInfoListener);
	}

	private void beginQQAuth() {
		tencentOauthUtil = null;
		// Kept in a field because onActivityResult needs this same instance to finish the flow.
		tencentOauthUtil = new TencentOauthUtil(AppKeyManger.TENCENT_APP[0],
				AppKeyManger.TENCENT_APP[1]);
		tencentOauthUtil.addTencentWeibo(PPRegisterActivity.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, and request codes other than 2, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// request code used when adding a Tencent Weibo account
			case 2:
				tencentOauthUtil.handleOnActivityResult(requestCode,
						resultCode, data, mGetUserInfoListener);
				break;
			}
		}
	}

	public void weiboLogin(PPUser user){
		WaitDialog.showDialog(PPRegisterActivity.this, "登录中...", false);
		AsyncLoginWeiboAccount task = new AsyncLoginWeiboAccount(this);
		task.execute(user);
	}
}
