/*
 * A horizontal strip whose selection and scroll position are handled only while check status is
 * on. computeScrollBarPos walks the children and adds up the widths of image children and of the
 * group children before the chosen index. It marks the group at that index selected, then scrolls
 * the parent, which must be a HorizontalScrollView, to that width minus the saved offset, clamped
 * at 0. Children that are not ImageViews must be ViewGroups.
 */
package com.peldevia.PhotoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class EffectsDetailBar extends LinearLayout {

	private boolean mHasCheckStatus = false;
	private int mScrollSaveX;
	private int mScrollIndex = 0;

	public EffectsDetailBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setHasCheckStatus(boolean status) {
		mHasCheckStatus = status;
	}

	public void setShowPosition(int index) {
		if (mHasCheckStatus) {
			mScrollIndex = index;
		}
	}

	public void computeScrollBarPos() {
		if (mHasCheckStatus) {
			View currView = null;
			int totalWidth = 0;
			for (int i = 0; i < getChildCount(); i++) {
				currView = getChildAt(i);
				if (currView instanceof ImageView) {
					totalWidth += currView.getWidth();
				} else {
					ViewGroup viewGroup = (ViewGroup)getChildAt(i);
					if (mScrollIndex == i) {
						viewGroup.setSelected(true);
						break;
					}
					totalWidth += viewGroup.getWidth();
				}
			}
			((HorizontalScrollView) getParent()).scrollTo(
					totalWidth - mScrollSaveX > 0 ? totalWidth - mScrollSaveX : 0, 0);
		}
	}
}
