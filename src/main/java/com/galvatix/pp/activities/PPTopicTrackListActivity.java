/*
 * Hosts a PPTopicTrackListView as the whole screen. It turns that view's btn_menu into a back
 * button that hides the soft keyboard and closes the activity. On destroy it tears the view down.
 */
package com.galvatix.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPBaseView;
import com.galvatix.pp.activities.views.PPTopicTrackListView;
import com.galvatix.pp.utils.SoftKeyboardUtil;

public class PPTopicTrackListActivity extends BaseActivity implements
		View.OnClickListener {

	private PPBaseView mContentView;
	private Button mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentView = new PPTopicTrackListView(this, null);
		setContentView(mContentView);
		// The button is found inside the view just set as content, so setContentView must run
		// first.
		mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			SoftKeyboardUtil.dismissSoftKeyboard(this);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The content view is torn down before the activity's own onDestroy runs.
		mContentView.onDestory();
		super.onDestroy();
	}

}
