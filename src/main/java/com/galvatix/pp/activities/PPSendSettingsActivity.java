/*
 * Lets the user pick one of three send levels stored through SendConfig as flags 1, 2 and 3. On
 * creation the stored flag is read and the check icon on the matching row is shown. Each row tap
 * saves the new flag and then refreshes the icons, so for flags 1 to 3 exactly one icon is
 * visible. The back button just finishes the activity.
 */
package com.galvatix.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.config.SendConfig;

import roboguice.inject.InjectView;

public class PPSendSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	
	@InjectView(R.id.hight)
	RelativeLayout hight;
	@InjectView(R.id.normal)
	RelativeLayout normal;
	@InjectView(R.id.low)
	RelativeLayout low;
	
	@InjectView(R.id.icon_hight)
	ImageView icon_hight;
	@InjectView(R.id.icon_normal)
	ImageView icon_normal;
	@InjectView(R.id.icon_low)
	ImageView icon_low;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_settings);
		init();
		// Runs after init() so the icon views are ready when the stored flag is applied.
		initLastSettings();
	}

	private void init() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);

		mFuncButton.setVisibility(View.GONE);

		mTitle.setText("发送设置");
		
		hight.setOnClickListener(this);
		normal.setOnClickListener(this);
		low.setOnClickListener(this);
		
		mBackButton.setOnClickListener(this);
	}

	private void initLastSettings(){
		int flagImage = SendConfig.getSettings(this);
		setImageCheckedIconBySettins(flagImage);
	}
	
	// flag: 1 = high, 2 = normal, 3 = low
	private void setImageCheckedIconBySettins(int flag){
		// A flag outside 1 to 3 matches no case and leaves the icons as the layout set them.
		switch (flag) {
		case 1:
			icon_hight.setVisibility(View.VISIBLE);
			icon_normal.setVisibility(View.INVISIBLE);
			icon_low.setVisibility(View.INVISIBLE);
			break;
		case 2:
			icon_hight.setVisibility(View.INVISIBLE);
			icon_normal.setVisibility(View.VISIBLE);
			icon_low.setVisibility(View.INVISIBLE);
			break;
		case 3:
			icon_hight.setVisibility(View.INVISIBLE);
			icon_normal.setVisibility(View.INVISIBLE);
			icon_low.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.hight:
			// Saving comes before the icon update, so the stored flag and the visible check always
			// change together.
			SendConfig.saveSettings(this, 1);
			setImageCheckedIconBySettins(1);
			break;
		case R.id.normal:
			SendConfig.saveSettings(this, 2);
			setImageCheckedIconBySettins(2);
			break;
		case R.id.low:
			SendConfig.saveSettings(this, 3);
			setImageCheckedIconBySettins(3);
			break;		
		}
	}
}
