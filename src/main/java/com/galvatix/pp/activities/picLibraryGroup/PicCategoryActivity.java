/*
 * Hosts a PicCategoryView as the whole screen without a title bar. It turns the view's menu button
 * into a back button that closes the activity, and passes activity results on to the view.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.views.PicCategoryView;

public class PicCategoryActivity extends BaseActivity {

	private PicCategoryView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = new PicCategoryView(PicCategoryActivity.this, null);
		setContentView(view);
		view.findViewById(R.id.btn_menu).setBackgroundResource(
				R.drawable.selector_button_back);
		view.findViewById(R.id.btn_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PicCategoryActivity.this.finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go straight to the view, which handles them in place of the activity.
		view.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Drops the view reference so the destroyed activity holds no layout.
		view = null;
		super.onDestroy();
	}

}
