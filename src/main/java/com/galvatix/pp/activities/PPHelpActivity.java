/*
 * Static help screen that inflates its layout and sets up the shared title bar: the back button
 * finishes the activity, the function button is hidden, and the title shows the help string.
 */
package com.galvatix.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvatix.pp.R;

/**
 * 帮助页面，从设置页进入。内容是布局 view_help 里的帮助图片，只有返回键。
 */
public class PPHelpActivity extends BaseActivity implements OnClickListener {

	private Button mBackButton;
	private Button mFuncButton;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_help);
		init();
	}

	private void init() {
		// 设置返回键
		mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);
		// 设置功能键
		mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setVisibility(View.GONE);
		// 设置title
		mTitle = (TextView) findViewById(R.id.windowTitle);
		mTitle.setText(R.string.help);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any other id falls through with no
		// action.
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		}
	}
}
