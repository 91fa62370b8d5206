package com.peldevia.PhotoEditor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides one bar in and another out at the same time, with the 250 ms animation of
 * EffectsBar.creatTranslateAnimation. Offsets are fractions of each view's own height.
 */
public class BarSwitchAnimation {

	public interface Callback {
		void onAnimationEnd();
	}

	private View mShowView;
	private float mShowFromY, mShowToY;
	private View mHideView;
	private float mHideFromY, mHideToY;
	private Callback mCallback;

	public void setShowView(View view, float fromY, float toY) {
		mShowView = view;
		mShowFromY = fromY;
		mShowToY = toY;
	}

	/** view may be null: then only the shown view moves. */
	public void setHideView(View view, float fromY, float toY) {
		mHideView = view;
		mHideFromY = fromY;
		mHideToY = toY;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Makes the shown view visible and starts both slides. The callback runs when the shown
	 * view's slide ends; the hidden view stays where its slide ended until the callback hides it.
	 */
	public void startSwhich() {
		final Callback callback = mCallback;
		final View hideView = mHideView;
		TranslateAnimation show = EffectsBar.creatTranslateAnimation(mShowFromY, mShowToY);
		show.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callback != null) {
					callback.onAnimationEnd();
				}
				// A view keeps drawing and taking touches while an animation is attached, even when
				// hidden; once the callback has hidden it, its kept end position is let go.
				if (hideView != null && hideView.getVisibility() != View.VISIBLE) {
					hideView.clearAnimation();
				}
			}
		});
		if (mHideView != null) {
			TranslateAnimation hide = EffectsBar.creatTranslateAnimation(mHideFromY, mHideToY);
			hide.setFillAfter(true);
			mHideView.startAnimation(hide);
		}
		mShowView.setVisibility(View.VISIBLE);
		mShowView.startAnimation(show);
	}
}
