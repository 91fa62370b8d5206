/*
 * Builds an AlertDialog with hour and minute NumberPickers for a timed interval and reports the
 * chosen values through OnSetListener. The constructor loads the stored interval from
 * TimingSettingsUtil and picks a tip by user type. On the positive button, onClick checks a
 * minimum for that type. A value that is too short shows a toast and keeps the dialog open by
 * clearing the private mShowing flag through reflection, while an accepted value or Cancel sets
 * the flag back so the dialog closes.
 */
package com.galvatix.pp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.utils.TimingSettingsUtil;

import java.lang.reflect.Field;

public class TimingSettingsDialog implements DialogInterface.OnClickListener {

	public interface OnSetListener {
		public void onSet(int hour, int minutes);
	}

	private NumberPicker mHourPicker;
	private NumberPicker mMinutesPicker;
	private AlertDialog mDialog;
	private TextView mTip;
	private OnSetListener mOnSetListener;
	private Context mContext;
	private PPUser mUser;

	public TimingSettingsDialog(Context context, OnSetListener listener,
			PPUser user) {
		mContext = context;
		mOnSetListener = listener;
		mUser = user;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_timing_settings, null);
		mTip = (TextView) v.findViewById(R.id.tip);
		mMinutesPicker = (NumberPicker) v.findViewById(R.id.picker_minutes);
		mHourPicker = (NumberPicker) v.findViewById(R.id.picker_hour);

		mMinutesPicker.setEnabled(true);
		mHourPicker.setEnabled(true);
		mHourPicker.setRange(0, 24);
		mMinutesPicker.setRange(0, 60);

		// User type 1 gets the 10-minute tip and every other type the 5-minute one, matching the
		// checks in onClick.
		if (user.getType() == 1) {
			mTip.setText("提示:新浪微博定时最小时间间隔为10分钟");
		} else {
			mTip.setText("提示:腾讯微博定时最小时间间隔为5分钟");
		}
		int min = TimingSettingsUtil.getInterval(context, user, 2);
		int hour = TimingSettingsUtil.getInterval(context, user, 1);
		// && binds before ||, so minutes default to 30 when both stored values are 0 or the
		// minutes are negative. For example, hour 2 with minutes -1 shows 2 and 30, while hour 1
		// with minutes 0 shows 1 and 0.
		if (hour == 0 && min == 0 || min < 0) {
			mMinutesPicker.setCurrent(30);
		} else {
			mMinutesPicker.setCurrent(min);
		}
		if (hour < 0) {
			mHourPicker.setCurrent(0);
		} else {
			mHourPicker.setCurrent(hour);
		}
		mMinutesPicker.setSpeed(100);
		mHourPicker.setSpeed(100);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("定时设置");
		builder.setIcon(R.drawable.ic_dialog_info);
		builder.setView(v);
		builder.setPositiveButton("设置", this);
		builder.setNegativeButton("取消", this);
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			int hour = mHourPicker.getCurrent();
			int minutes = mMinutesPicker.getCurrent();
			// The minimum applies only when the hour is 0, and any nonzero hour is accepted
			// whatever the minutes. For example, 0 h 7 min is refused for type 1 but accepted for
			// other types.
			if (mHourPicker.getCurrent() == 0) {
				if (mUser.getType() == 1) {
					if (mMinutesPicker.getCurrent() < 10) {
						setDialogShow();
						Toast.makeText(mContext, R.string.toast_sina_timing,
								Toast.LENGTH_LONG).show();
					} else {
						setDialogClose();
						if (mOnSetListener != null)
							mOnSetListener.onSet(mHourPicker.getCurrent(),
									mMinutesPicker.getCurrent());
					}

				} else if (mMinutesPicker.getCurrent() < 5) {
					setDialogShow();
					Toast.makeText(mContext, R.string.toast_tencent_timing,
							Toast.LENGTH_LONG).show();
				} else {
					setDialogClose();
					if (mOnSetListener != null)
						mOnSetListener.onSet(mHourPicker.getCurrent(),
								mMinutesPicker.getCurrent());
				}
			} else {
				setDialogClose();
				if (mOnSetListener != null)
					mOnSetListener.onSet(mHourPicker.getCurrent(),
							mMinutesPicker.getCurrent());
			}
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			setDialogClose();
			break;
		default:
			break;
		}
	}

	private void setDialogShow() {
		try {
			// AlertDialog dismisses itself after a button callback returns, and Dialog skips
			// dismissing while mShowing is false, so this keeps the dialog on screen. The field is
			// looked up on the direct superclass of the dialog's class; if the lookup fails, the
			// error is only printed and the dialog closes as usual.
			Field field = mDialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(mDialog, false);// false:dialog无法dismiss，true：dialog可以dismiss
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDialogClose() {
		try {
			Field field = mDialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(mDialog, true);// false:dialog无法dismiss，true：dialog可以dismiss
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
