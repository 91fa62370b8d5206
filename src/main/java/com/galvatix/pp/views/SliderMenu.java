/*
 * A side menu that inflates common_menus into itself and routes clicks from its six RelativeLayout
 * entries to one OnItemClickListener. The listener receives the clicked view and must tell the
 * entries apart by id.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvatix.pp.R;

/**
 * 侧拉菜单
 */
public class SliderMenu extends LinearLayout implements View.OnClickListener {
	RelativeLayout button_pic;

	RelativeLayout button5;
	RelativeLayout button6;
	RelativeLayout button_topic_track;
	RelativeLayout button10;
	RelativeLayout button11;

	private OnItemClickListener mListener;

	public SliderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SliderMenu(Context context) {
		super(context);
		init(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public interface OnItemClickListener {
		public void onClick(View v);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.common_menus, this);
		button5 = (RelativeLayout) v.findViewById(R.id.button5);
		button6 = (RelativeLayout) v.findViewById(R.id.button6);
		button10 = (RelativeLayout) v.findViewById(R.id.button10);
		button11 = (RelativeLayout) v.findViewById(R.id.button11);
		button_pic = (RelativeLayout) v.findViewById(R.id.button_pic);
		button_topic_track = (RelativeLayout) v
				.findViewById(R.id.button_topic_track);

		// The layout must contain all six ids, since each findViewById result is used without a
		// null check.
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button10.setOnClickListener(this);
		button11.setOnClickListener(this);
		button_pic.setOnClickListener(this);
		button_topic_track.setOnClickListener(this);
	}

	/**
	 * 只切换button5的可用与可点击状态
	 * 
	 * @param isEnabled
	 */
	public void setEnabled(boolean isEnabled) {
		// super.setEnabled is not called, so the menu itself and the other entries keep their
		// enabled state.
		button5.setEnabled(isEnabled);
		button5.setClickable(isEnabled);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setOnItemClickListener, or after it is set to null, are
		// dropped.
		if (mListener != null)
			mListener.onClick(v);
	}
}
