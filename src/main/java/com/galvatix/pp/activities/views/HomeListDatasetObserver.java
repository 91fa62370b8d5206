/*
 * Waits one second after each adapter data change, then runs the shared LoadImage task, posting it
 * through the given view's message queue.
 */
package com.galvatix.pp.activities.views;

import android.database.DataSetObserver;
import android.view.View;

import com.galvatix.pp.utils.LoadImage;

public class HomeListDatasetObserver extends DataSetObserver {

	private View view;
	
	public HomeListDatasetObserver(View view) {
		this.view = view;
	}
	
	@Override
	public void onChanged() {
		view.postDelayed(new Runnable() {
			
			public void run() {
				LoadImage.getInstance().doTask();
			}
		}, 1000);
	}
}
