package com.galvatix.pp.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvatix.pp.R;

/**
 * 数字选择器(number_picker布局)：上下按钮加减一，长按时每mSpeed毫秒连续加减，
 * 超出范围时回绕；也可以直接输入数字。
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnFocusChangeListener {

	private final Handler mHandler = new Handler();
	private View mIncrementButton;
	private View mDecrementButton;
	private EditText mText;

	private int mStart;
	private int mEnd;
	private int mCurrent;
	private long mSpeed = 300;
	private boolean mIncrement;
	private boolean mDecrement;

	private final Runnable mRunnable = new Runnable() {
		public void run() {
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, mSpeed);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_picker, this, true);

		mIncrementButton = findViewById(R.id.increment);
		mIncrementButton.setOnClickListener(this);
		mIncrementButton.setOnLongClickListener(this);
		mDecrementButton = findViewById(R.id.decrement);
		mDecrementButton.setOnClickListener(this);
		mDecrementButton.setOnLongClickListener(this);

		mText = (EditText) findViewById(R.id.timepicker_input);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setOnFocusChangeListener(this);
		mText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// A typed number inside the range becomes the current value at once.
				try {
					int val = Integer.parseInt(s.toString());
					if (val >= mStart && val <= mEnd) {
						mCurrent = val;
					}
				} catch (NumberFormatException e) {
				}
			}
		});
	}

	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		mCurrent = start;
		updateView();
	}

	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	/**
	 * 长按时连续加减的间隔(毫秒)
	 */
	public void setSpeed(long speed) {
		mSpeed = speed;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mText.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		mText.clearFocus();
		if (v == mIncrementButton) {
			changeCurrent(mCurrent + 1);
		} else if (v == mDecrementButton) {
			changeCurrent(mCurrent - 1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		mText.clearFocus();
		if (v == mIncrementButton) {
			mIncrement = true;
		} else {
			mDecrement = true;
		}
		mHandler.post(mRunnable);
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the field shows the value in effect again.
		if (!hasFocus) {
			updateView();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// Releasing the button ends the repeat started by a long press.
			mIncrement = false;
			mDecrement = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void changeCurrent(int current) {
		// 超出范围时回绕
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		mCurrent = current;
		updateView();
	}

	private void updateView() {
		mText.setText(String.valueOf(mCurrent));
		mText.setSelection(mText.getText().length());
	}
}
