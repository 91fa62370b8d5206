/*
 * Lets a user choose the time window for message notifications: either all day or a start and end
 * time. The window is saved through MessageNotificationConfig as a "time" entry of the form
 * "start,end". Every change is written straight away, from the all-day switch listener or from the
 * time picker callbacks. initTimeSettings fills the screen from the stored value. Because
 * listeners are attached first, any switch state change made there also fires onCheckedChanged.
 */
package com.galvatix.pp.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.MessageNotificationConfig;

import java.util.Calendar;
import java.util.Map;

import roboguice.inject.InjectView;

public class PPTimePeroidSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	@InjectView(R.id.time_allday)
	RelativeLayout mAlldayItem;
	@InjectView(R.id.allDay_switch)
	CheckBox mAlldaySwitch;
	@InjectView(R.id.time_start)
	RelativeLayout mStartItem;
	@InjectView(R.id.time_end)
	RelativeLayout mEndItem;
	@InjectView(R.id.startTime)
	TextView mStartTime;
	@InjectView(R.id.endTime)
	TextView mEndTime;
	@InjectView(R.id.start)
	TextView mStart;
	@InjectView(R.id.end)
	TextView mEnd;

	/**
	 * Taken from saved state when present, otherwise from the "user" intent extra. It is the key
	 * for every config read and write.
	 */
	private PPUser mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_peroid_setting);
		if (savedInstanceState != null) {
			mUser = savedInstanceState.getParcelable("user");
		} else {
			mUser = getIntent().getParcelableExtra("user");
		}

		initWindowTitle();
		// Listeners are attached before initTimeSettings, so a switch state change made while
		// loading also saves the config and updates the enabled state of the rows.
		setListeners();
		initTimeSettings();
	}

	private void initWindowTitle() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mFuncButton.setVisibility(View.INVISIBLE);
		mBackButton.setOnClickListener(this);
		mWindowTitle.setText("消息提醒时段设置");
	}

	private void setListeners() {
		mAlldayItem.setOnClickListener(this);
		mStartItem.setOnClickListener(this);
		mEndItem.setOnClickListener(this);
		mAlldaySwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * A missing config, the exact value "00:00,23:59", or equal start and end times are all shown
	 * as all day. Any other value is split into hours and minutes and shown through getTime. For
	 * example, "7:05,22:30" is shown as the labelled text for 7:05 and 22:30.
	 */
	private void initTimeSettings() {
		Map<String, String> configMap = MessageNotificationConfig
				.getUserConfig(mUser);
		if (configMap != null) {
			boolean allDay;

			if (configMap.get("time").equals("00:00,23:59")) {
				allDay = true;
			} else {
				allDay = false;
			}

			if (allDay) {
				mAlldaySwitch.setChecked(true);
				setUnclickable();
			} else {
				String[] timeArr = configMap.get("time").split(",");
				if (timeArr[0].toString().equals(timeArr[1].toString())) {
					mAlldaySwitch.setChecked(true);
				} else {
					String[] start = timeArr[0].split(":");
					String[] end = timeArr[1].split(":");
					// The labels are filled before setChecked(false). If that call fires the
					// listener, saveTimeSettings then reads the loaded times rather than the
					// layout's default text.
					mStart.setText(getTime(Integer.valueOf(start[0]),
							Integer.valueOf(start[1])));
					mEnd.setText(getTime(Integer.valueOf(end[0]),
							Integer.valueOf(end[1])));
					mAlldaySwitch.setChecked(false);
				}
			}
		} else {
			mAlldaySwitch.setChecked(true);
			setUnclickable();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.time_allday:
			// Tapping the row toggles the switch, which reaches onCheckedChanged just as tapping
			// the switch itself does.
			if (mAlldaySwitch.isChecked()) {
				mAlldaySwitch.setChecked(false);
			} else {
				mAlldaySwitch.setChecked(true);
			}
			break;
		case R.id.time_start:
			// The picker opens at the current clock time, not at the stored start time. Picking a
			// time saves straight away.
			TimePickerDialog startDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							mStart.setText(getTime(hourOfDay, minute));
							saveTimeSettings();
						}
					}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
					Calendar.getInstance().get(Calendar.MINUTE), true);
			startDialog.show();
			break;
		case R.id.time_end:
			TimePickerDialog endDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							mEnd.setText(getTime(hourOfDay, minute));
							saveTimeSettings();
						}
					}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
					Calendar.getInstance().get(Calendar.MINUTE), true);
			endDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning all day on stores the fixed "00:00,23:59" window and disables the time rows.
		// Turning it off enables the rows and saves whatever times the labels show.
		if (isChecked) {
			setUnclickable();
			MessageNotificationConfig.setUserConfig(mUser, "time",
					"00:00,23:59");
		} else {
			setClickable();
			saveTimeSettings();
		}
	}

	/**
	 * Removes the period label that getTime puts before the time by taking the part after the
	 * first space. For example, "早上 7:05" becomes "7:05". Text with no space is used as it is.
	 */
	private void saveTimeSettings() {
		String start = mStart.getText().toString();
		String end = mEnd.getText().toString();
		String[] startTimeArr = start.split(" ");
		String[] endTimeArr = end.split(" ");
		String startTime = null;
		String endTime = null;
		if (startTimeArr.length > 1) {
			startTime = startTimeArr[1];
		} else {
			startTime = startTimeArr[0];
		}

		if (endTimeArr.length > 1) {
			endTime = endTimeArr[1];
		} else {
			endTime = endTimeArr[0];
		}

		MessageNotificationConfig.setUserConfig(mUser, "time", startTime + ","
				+ endTime);
	}

	private void setUnclickable() {
		mStartItem.setClickable(false);
		mEndItem.setClickable(false);
		mStartTime.setTextColor(getResources().getColor(R.color.unclickable_gray));
		mEndTime.setTextColor(getResources().getColor(R.color.unclickable_gray));
		mStart.setTextColor(getResources().getColor(R.color.unclickable_gray));
		mEnd.setTextColor(getResources().getColor(R.color.unclickable_gray));
	}

	private void setClickable() {
		mStartItem.setClickable(true);
		mEndItem.setClickable(true);
		mStartTime.setTextColor(getResources().getColor(R.color.black));
		mEndTime.setTextColor(getResources().getColor(R.color.black));
		mStart.setTextColor(getResources().getColor(R.color.black));
		mEnd.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Chooses a period label from the hour: 0 to 4, 5 to 8, 9 to 12, 13 to 18, then 19 to 24. A
	 * space and the time follow it. The hour is not padded, and the minute gets a leading zero
	 * below 10, so (7, 5) gives "早上 7:05". An hour outside 0 to 24 gets no label.
	 */
	private String getTime(int hour, int minute) {
		String time = "";
		if (hour >= 0 && hour <= 4) {
			time = "凌晨";
		} else if (hour > 4 && hour <= 8) {
			time = "早上";
		} else if (hour > 8 && hour <= 12) {
			time = "上午";
		} else if (hour > 12 && hour <= 18) {
			time = "下午";
		} else if (hour > 18 && hour <= 24) {
			time = "晚上";
		}

		time += " " + hour + ":";
		time += minute < 10 ? ("0" + minute) : minute;
		return time;
	}
}
