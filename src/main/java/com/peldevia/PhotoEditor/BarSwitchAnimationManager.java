package com.peldevia.PhotoEditor;

import android.view.View;

/**
 * Starts a bar switch on its own BarSwitchAnimation, so switches started together (the effects
 * bar and the top bar) run side by side without sharing one animation's settings.
 */
public class BarSwitchAnimationManager {

	public static void addBarSwitchAnimation(View hideView, float hideFromY, float hideToY,
			View showView, float showFromY, float showToY, BarSwitchAnimation.Callback callback) {
		BarSwitchAnimation animation = new BarSwitchAnimation();
		animation.setHideView(hideView, hideFromY, hideToY);
		animation.setShowView(showView, showFromY, showToY);
		animation.setCallback(callback);
		animation.startSwhich();
	}
}
