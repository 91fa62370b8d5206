/*
 * Runs a login screen that prefills the username and password from the cache and also offers two
 * OAuth sign-in buttons. A password login clears cookies and three local tables, then runs
 * AsyncLogin behind a wait dialog. Both OAuth flows hand a PPUser to mGetUserInfoListener, which
 * calls weiboLogin to run AsyncLoginWeiboAccount. The Tencent flow finishes through
 * onActivityResult, so beginQQAuth must have created tencentOauthUtil before that result arrives.
 * Back and the cancel button both open PPLoginAndRegisterActivity and finish this screen.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPAccountManagerActivityNew.OnGetUserInfoListener;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.database.action.IdolsDatabaseAction;
import com.galvatix.pp.database.action.MyAccountDatabaseAction;
import com.galvatix.pp.database.action.SendRecordDatabaseAction;
import com.galvatix.pp.net.office.sina.SinaOauthUtil;
import com.galvatix.pp.net.office.tencent.TencentOauthUtil;
import com.galvatix.pp.tasks.AsyncLogin;
import com.galvatix.pp.tasks.AsyncLoginWeiboAccount;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.views.WaitDialog;

import roboguice.inject.InjectView;

public class LoginActivity extends BaseActivity implements OnClickListener {
	@InjectView(R.id.actv_user)
	private EditText etUsername;
	@InjectView(R.id.text_cleanuser)
	private TextView text_cleanuser;
	@InjectView(R.id.et_password)
	private EditText etPassword;
	@InjectView(R.id.text_cleanpass)
	private TextView text_cleanpass;

	@InjectView(R.id.loginSubmit)
	private Button btnLogin;
	@InjectView(R.id.btn_function)
	private Button btnRegist;
	/**
	 * Holds the cached username read in onCreate; the shown code uses it only to decide whether to
	 * prefill the two fields.
	 */
	String name;

	@InjectView(R.id.button_login_tencent)
	Button tencentLoginButton;
	@InjectView(R.id.button_login_sina)
	Button sinaLoginButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	private TencentOauthUtil tencentOauthUtil;
	private SinaOauthUtil sinaOauthUtil;

	/**
	 * One callback serves both OAuth flows: SinaOauthUtil gets it in startOauth, and the Tencent
	 * result is routed to it from onActivityResult.
	 */
	private OnGetUserInfoListener mGetUserInfoListener = new OnGetUserInfoListener() {

		@Override
		public void onGetUserInfo(PPUser user) {
			weiboLogin(user);
		}
	};

	/**
	 * Refilled from the trimmed field text on every Login tap, then passed to AsyncLogin in that
	 * order: username, then password.
	 */
	private String PP_username, PP_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_login);
		CacheOperate co = CacheOperate.getCacheOperate(this);
		name = co.getString("ppUserName");
		// The password is prefilled only when the cached username is non-empty; an empty cached
		// name leaves both fields as laid out.
		if (!name.equals("")) {
			etUsername.setText(name);
			etPassword.setText(co.getString("ppUserPass"));
		}

		mTitle.setText(R.string.login);

		// This runs after the prefill so that the clear icons' first visibility check below sees
		// the prefilled text.
		listeners();

	}

	@Override
	public void onBackPressed() {
		backAction();
		// backAction opens PPLoginAndRegisterActivity and finishes this screen, so Back goes there
		// instead of to whatever activity was below.
		super.onBackPressed();
	}

	private void backAction() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, PPLoginAndRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 监听事件
	 */
	private void listeners() {

		Button btn_cancle = (Button) this.findViewById(R.id.btn_menu);
		btn_cancle.setVisibility(View.VISIBLE);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden for both fields before leaving, because either one may
				// hold focus.
				imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
				backAction();
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PP_username = etUsername.getText().toString().trim();
				PP_password = etPassword.getText().toString().trim();
				// The network is checked before the fields, so with no connection and empty fields
				// only the no-network toast appears.
				if (CheckNetworkAvailable.isNetworkAvailable(LoginActivity.this)) {
					if (!"".equals(PP_username) && !"".equals(PP_password)) {
						// Cookies and the three tables are cleared before the request starts, so
						// the new login begins without session data or rows left from an earlier
						// account.
						MyApplication.getInstance().clearCookies(
								LoginActivity.this);
						new IdolsDatabaseAction(LoginActivity.this)
								.clearTable();
						new MyAccountDatabaseAction(LoginActivity.this)
								.clearTable();
						new SendRecordDatabaseAction(LoginActivity.this)
								.clearTable();
						WaitDialog
								.showDialog(LoginActivity.this, "正在登录...", false);
						AsyncLogin task = new AsyncLogin(LoginActivity.this);
						task.execute(PP_username, PP_password);
					} else {
						Toast.makeText(LoginActivity.this, "帐号或密码不能为空",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(LoginActivity.this, "抱歉，无网络连接...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 判断密码的输入框中是否为空
		if (etPassword.getText().length() != 0) {
			text_cleanpass.setVisibility(View.VISIBLE);
		}
		// 判断用户名的输入框中是否为空
		if (etUsername.getText().length() != 0) {
			text_cleanuser.setVisibility(View.VISIBLE);
		}
		// 手动点击清楚文本内容
		text_cleanpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
				etPassword.requestFocus();
				text_cleanpass.setVisibility(View.GONE);
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This runs on every edit, including the setText("") from the clear icon, so the
				// icon hides as soon as the field is empty.
				if (!"".equals(etPassword.getText().toString())) {
					text_cleanpass.setVisibility(View.VISIBLE);
				} else {
					text_cleanpass.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(etUsername.getText().toString())) {
					text_cleanuser.setVisibility(View.VISIBLE);
				} else {
					text_cleanuser.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		text_cleanuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etUsername.setText("");
				text_cleanuser.setVisibility(View.GONE);
				etUsername.requestFocus();
			}
		});

		btnRegist.setText(R.string.loginRegister);
		btnRegist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToRegisterActivity();
			}

		});
		// Both OAuth buttons use the activity's own onClick, which chooses a flow by view id; any
		// other id is ignored.
		tencentLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
	}

	private void goToRegisterActivity() {
		Intent intent = new Intent();
		intent.setClass(this, PPRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login_tencent:
			beginQQAuth();
			break;
		case R.id.button_login_sina:
			beginSinaAuth();
			break;
		default:
			break;
		}
	}

	private void beginSinaAuth() {
		// Each tap builds a new helper, replacing any earlier one along with its state.
		sinaOauthUtil = null;
		sinaOauthUtil = new SinaOauthUtil(this, AppKeyManger.SINA_APP_PP[0],
				AppKeyManger.SINA_APP_PP[1], "http://app.example");
		sinaOauthUtil.startOauth(mGetUserInfoListener);
	}

	private void beginQQAuth() {
		tencentOauthUtil = null;
		tencentOauthUtil = new TencentOauthUtil(AppKeyManger.TENCENT_APP[0],
				AppKeyManger.TENCENT_APP[1]);
		// The result of this flow comes back through onActivityResult under
		// REQUEST_CODE_OAUTH_TENCENT, and it needs the helper stored just above.
		tencentOauthUtil.addTencentWeibo(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with the Tencent sign-in's request code, which only beginQQAuth
		// sets, are passed to tencentOauthUtil. Anything else, including a cancelled result, is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PPAccountManagerActivityNew.REQUEST_CODE_OAUTH_TENCENT:
				tencentOauthUtil.handleOnActivityResult(requestCode,
						resultCode, data, mGetUserInfoListener);
				break;
			}

		}
	}

	/**
	 * Shows a wait dialog and runs AsyncLoginWeiboAccount with the PPUser returned by either OAuth
	 * flow.
	 */
	public void weiboLogin(PPUser user) {

		WaitDialog.showDialog(this, "登录中...", false);
		AsyncLoginWeiboAccount task = new AsyncLoginWeiboAccount(this);
		task.execute(user);
	}
}
