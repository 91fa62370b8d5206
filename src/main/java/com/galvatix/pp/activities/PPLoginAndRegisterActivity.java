/*
 * Start screen with two choices: register opens PPRegisterActivity and login opens LoginActivity.
 * Either choice finishes this activity, so pressing back from the next screen does not return
 * here.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galvatix.pp.R;

import roboguice.inject.InjectView;

public class PPLoginAndRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.register_bt)
	private Button register_bt;
	
	@InjectView(R.id.login_bt)
	private Button login_bt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loginandregister);
		
		login_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.register_bt:
			{
				intent.setClass(this, PPRegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case R.id.login_bt:
			{
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
		}
		
	}

}
