/*
 * Opens a single topic: it hands the "topic" intent extra to a PPSingleTopicView used as the whole
 * screen, and passes teardown and activity results on to that view.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvatix.pp.activities.views.PPSingleTopicView;

/*
 * 打开一个话题
 */
public class PPSingleTopicActivity extends BaseActivity{
	private PPSingleTopicView view;
	private String mTopic;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		view = new PPSingleTopicView(this, null, mTopic);
		setContentView(view);
	}

	private void handleIntent(Intent intent) {
		mTopic = intent.getStringExtra("topic");
	}
	
	@Override
	protected void onDestroy() {
		// The view is torn down before the activity's own onDestroy runs.
		view.onDestory();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the view, which decides how to handle each request code.
		view.onActivityResult(requestCode, resultCode, data);
	}
}
