/*
 * A LinearLayout that slides sideways as the content panel of a side menu. slideLeft and
 * slideRight play XML animations whose end listeners call layout to move the view's real bounds to
 * a resting place. slideDismiss plays a third animation, then starts another activity and finishes
 * the current one. layoutRight and layoutLeft set positions directly without animating.
 */
package com.galvatix.pp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvatix.pp.R;
import com.galvatix.pp.utils.DensityUtil;

/**
 * 侧拉菜单布局
 */
public class SliderLinearLayout extends LinearLayout {

	Context mContext;

	Animation slideLeftAnim;
	Animation slideRightAnim;
	Animation slideDismissAnim;
	Button mMenuButton;
	private boolean isMenuShowing = false;

	/**
	 * View animations move only the drawing, so when the slide ends this listener moves the actual
	 * bounds. The left edge goes to 80% of DensityUtil.getPixcelWidth, for example 576 for a value
	 * of 720, and a zero-offset TranslateAnimation is set in place of the finished slide.
	 */
	Animation.AnimationListener mSlideRightAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			float widthPixels = DensityUtil.getPixcelWidth(mContext);
			float width = DensityUtil.getDensity(mContext);
			float height = getWidth();
			layout((int) (widthPixels * 0.8), 0, getRight() + getWidth(),
					getBottom());
			Animation anim = new TranslateAnimation(0, 0, 0, 0);
			setAnimation(anim);
		}
	};

	Animation.AnimationListener mSlideLeftAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Moves the bounds back to left 0, keeping the current width, top and bottom.
			layout(0, getTop(), getWidth(), getBottom());
			Animation anim = new TranslateAnimation(0, 0, 0, 0);
			setAnimation(anim);
		}
	};

	public SliderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		slideLeftAnim = AnimationUtils.loadAnimation(context,
				R.anim.linearlayout_slide_left);
		slideRightAnim = AnimationUtils.loadAnimation(context,
				R.anim.linearlayout_slide_right);
		slideDismissAnim = AnimationUtils.loadAnimation(context,
				R.anim.linear_slide_right_dismiss);
		slideRightAnim.setAnimationListener(mSlideRightAnimListener);
		slideLeftAnim.setAnimationListener(mSlideLeftAnimListener);
	}

	public void slideLeft() {
		startAnimation(slideLeftAnim);
	}

	public void slideRight() {
		startAnimation(slideRightAnim);
	}

	public void slideDismiss(Intent intent, Activity activity) {
		// A new listener is made on each call, so the end handler uses this call's intent and
		// activity.
		slideDismissAnim.setAnimationListener(new SlideDismissListener(intent,
				activity));
		startAnimation(slideDismissAnim);
	}

	class SlideDismissListener implements Animation.AnimationListener {

		private Intent intent;
		private Activity activity;

		public SlideDismissListener(Intent intent, Activity activity) {
			super();
			this.intent = intent;
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.startActivity(intent);
			// overridePendingTransition needs API level 5. The new activity slides in from the
			// right, with no exit animation for this one.
			if (Build.VERSION.SDK_INT >= 5) {
				activity.overridePendingTransition(R.anim.activity_slide_in_right, 0);
			}
			activity.finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	public void layoutRight() {
		float width = DensityUtil.getDensity(mContext);
		// 260 is scaled by the density from DensityUtil, for example 520 pixels at density 2. This
		// left edge differs from the 80% width used after slideRight.
		int l = (int) (260 * width);
		layout(l, 0, getRight() + getWidth(), getBottom());
	}

	public void layoutLeft() {
		layout(0, getTop(), getWidth(), getBottom());
	}

}
