/*
 * Shows an about screen with the app's version name, a back button that closes it, and a button
 * that starts an update check. The check runs through the UpdateAppUtil created in init, and a
 * block-click flag on it keeps a second tap from starting another check while one is pending.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.utils.MobileInfo;
import com.galvatix.pp.utils.UpdateAppUtil;

public class PPAboutActivity extends BaseActivity implements OnClickListener {

	private Button mBackButton;
	private Button mFuncButton;
	private TextView mTitle;
	private Button btn_checkup_update;
	private UpdateAppUtil updateChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.btn_checkup_update:
			// Taps are ignored while the flag is set, and it is set before the check starts, so
			// quick repeated taps start only one check.
			if(!updateChecker.isBlockClick()){
				updateChecker.setBlockClick(true);
				Toast.makeText(PPAboutActivity.this, "正在检查最新版本", Toast.LENGTH_LONG).show();
				updateChecker.checkIfUpdate();
			}
			break;
		}
	}
	
	/**
	 * The buttons are wired before updateChecker exists, which only works because clicks can't
	 * arrive until onCreate has returned.
	 */
	private void init() {
		initListView();
		//检查更新
		updateChecker = new UpdateAppUtil(this, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initListView() {
		// The version label is filled from MobileInfo at load time, so it shows whatever version
		// name that helper reports for the installed package.
		TextView txt_edition = (TextView) findViewById(R.id.txt_edition);
		txt_edition.setText(MobileInfo.getVersionName(PPAboutActivity.this));

		// 设置返回键
		mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		// 设置功能键
		mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setVisibility(View.GONE);
		// 设置title
		mTitle = (TextView) findViewById(R.id.windowTitle);
		mTitle.setText(R.string.about_pp);
		
		btn_checkup_update = (Button) findViewById(R.id.btn_checkup_update);
		btn_checkup_update.setOnClickListener(this);
	}

}
