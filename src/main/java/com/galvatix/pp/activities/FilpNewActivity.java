/*
 * Guide screen that fills a ViewFlipper with four fixed full-screen images and moves between them
 * with horizontal flings caught by a GestureDetector. After each flip, showTips updates the hint
 * and shows the start button only on the last page. Tapping that page or pressing the button opens
 * MainMenuActivity.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvatix.pp.R;

/**
 * 新版本第一次登录后的引导页：左右滑动翻页，最后一页点击"开始"进入主界面。
 */
public class FilpNewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The array order is the display order, and its last entry is the page that enables the start
	 * button and tap-to-start.
	 */
	private static final int[] pages = { R.drawable.filp_a, R.drawable.filp_b, R.drawable.filp_c, R.drawable.filp_d };

	private ViewFlipper mFlipper;
	private TextView mTips;
	private Button mStartBtn;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filp);

		mFlipper = (ViewFlipper) findViewById(R.id.ScrollLayout);
		mTips = (TextView) findViewById(R.id.tip);
		mStartBtn = (Button) findViewById(R.id.startBtn);
		mStartBtn.setOnClickListener(this);

		for (int page : pages) {
			ImageView image = new ImageView(this);
			image.setImageResource(page);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			mFlipper.addView(image);
		}

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			// onDown must return true, or the detector drops the rest of the gesture and onFling
			// and onSingleTapUp never fire.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				// Horizontal travel must go past 50 pixels: a dx of -80 on the second of four
				// pages shows the third, a dx of -30 does nothing, and neither end wraps around.
				float dx = e2.getX() - e1.getX();
				// 向左滑下一页，向右滑上一页
				if (dx < -50 && !isLastPage()) {
					mFlipper.showNext();
					showTips();
					return true;
				} else if (dx > 50 && mFlipper.getDisplayedChild() > 0) {
					mFlipper.showPrevious();
					showTips();
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 点击最后一页也进入主界面
				if (isLastPage()) {
					gotoMainMenu();
					return true;
				}
				return false;
			}
		});

		// Runs once after setup so the first page already shows the swipe hint with the start
		// button hidden.
		showTips();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startBtn:
			gotoMainMenu();
			break;
		}
	}

	private boolean isLastPage() {
		// getDisplayedChild is zero-based, so with four pages the last index is 3.
		return mFlipper.getDisplayedChild() == mFlipper.getChildCount() - 1;
	}

	/**
	 * 前几页提示滑动，最后一页提示开始使用并显示开始按钮
	 */
	private void showTips() {
		if (isLastPage()) {
			mTips.setText(R.string.guide_tips2);
			mStartBtn.setVisibility(View.VISIBLE);
		} else {
			mTips.setText(R.string.guide_tips1);
			mStartBtn.setVisibility(View.GONE);
		}
	}

	private void gotoMainMenu() {
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		// finish takes the guide off the back stack, so Back from the main menu does not return
		// here.
		finish();
	}
}
