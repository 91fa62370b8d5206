/*
 * Shows PPContentLibraryManagerView as the whole screen and makes its back button finish the
 * activity. The activity passes activity results on to the view and tells the view on destroy, so
 * the view handles its own sub-screens and final change handling.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.views.PPContentLibraryManagerView;

public class ContentLibraryManagerActivity extends BaseActivity {
	private PPContentLibraryManagerView mManagerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManagerView = new PPContentLibraryManagerView(this, null);
		setContentView(mManagerView);
		
		Button mBackButton = (Button) mManagerView.findViewById(R.id.btn_menu);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for activities started from this screen arrive at the activity, so they are
		// handed to the view that reacts to them.
		mManagerView.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is told after the activity's own teardown has run.
		mManagerView.onViewChanged();
	}
}
