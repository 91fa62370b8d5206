/*
 * Draws one dot per page of a FaceScrollLayout and highlights the current page's dot, updating on
 * each page change the layout reports.
 */
package com.galvatix.pp.activities.ui.model.faceModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvatix.pp.R;

/**
 * 表情分页的圆点指示器，当前页的圆点高亮
 */
public class FacePageControlView extends LinearLayout {

	public FacePageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 按scrollLayout的页数生成圆点，并跟随它的翻页；重复调用时重新生成
	 */
	public void bindScrollViewGroup(FaceScrollLayout scrollLayout) {
		// Old dots are dropped, so rebinding never leaves extra ones; the listener set below
		// replaces any earlier one, since FaceScrollLayout keeps a single listener.
		removeAllViews();
		int count = scrollLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 0, 4, 0);
			addView(dot);
		}
		showPage(scrollLayout.getCurScreen());
		scrollLayout.setOnScreenChangeListener(new FaceScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentScreen) {
				showPage(currentScreen);
			}
		});
	}

	private void showPage(int page) {
		// A page outside 0..count-1 leaves every dot unfocused.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == page
					? R.drawable.pp_face_indicator_focused
					: R.drawable.pp_face_indicator);
		}
	}
}
