/*
 * Shows a full-width dialog with day, hour and minute wheels, preset from a given Calendar or the
 * current time, and passes the confirmed moment to an OnclickBtn callback. onCreate sizes the
 * window, then initView builds the adapters, sets the start positions and wires the buttons. The
 * day wheel's position is an offset in days from today, which the confirm handler adds to the
 * current time before setting hour and minute.
 */
package com.galvatix.pp.activities.ui.model.selectTimeModel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bean.PPMessage;
import com.galvatix.pp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDialog extends Dialog {
	private OnclickBtn onclickBtn;
	private Calendar mCalendar;
	private PPMessage message;
	private Context context;
	private WheelView day, hours, mins;

	public DateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DateDialog(Context context, OnclickBtn onclickBtn) {
		super(context);
		this.context = context;
		this.onclickBtn = onclickBtn;
	}

	public DateDialog(Context context, OnclickBtn onclickBtn, Calendar calendar) {
		super(context);
		this.context = context;
		this.onclickBtn = onclickBtn;
		this.mCalendar = calendar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_time_layout);
		// The context is cast to Activity to reach its window manager, so the dialog needs an
		// Activity context or onCreate throws ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		getWindow().setAttributes(p); // 设置生效

		initView();
	}

	private void initView() {

		// 小时
		hours = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context,
				0, 23, "%02d");
		hourAdapter.setItemResource(R.layout.date_wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);

		// 分钟
		mins = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context,
				0, 59, "%02d");
		minuteAdapter.setItemResource(R.layout.date_wheel_text_item);
		minuteAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minuteAdapter);
		// Only the minute wheel wraps around; the hour wheel stops at 0 and 23.
		mins.setCyclic(true);

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		hours.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY));

		mins.setCurrentItem(mCalendar.get(Calendar.MINUTE));

		// 天
		day = (WheelView) findViewById(R.id.day);

		// The day list is built from today, not from mCalendar, so the preset day is located by
		// searching for its day-of-year number.
		DayArrayAdapter adapter = new DayArrayAdapter(context,
				Calendar.getInstance());
		day.setViewAdapter(adapter);

		int currentDayItem = getCurrentDayIndex(adapter,
				mCalendar.get(Calendar.DAY_OF_YEAR));
		day.setCurrentItem(currentDayItem);

		initButton();
	}

	// 得到指定天在滚轮中的位置，找不到时返回0
	private int getCurrentDayIndex(DayArrayAdapter adapter, int day_of_year) {
		// With mCalendar on day 103 and today on day 100, item 3 matches and is returned; a day
		// outside the ten listed falls back to item 0.
		int count = adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			if (day_of_year == Integer.valueOf(adapter.getItemText(i)
					.toString())) {
				return i;
			}
		}
		return 0;
	}

	private void initButton() {
		Button btn = (Button) findViewById(R.id.selectdate);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With day item 2, hour 9 and minute 5, the result is two days from now at 09:05.
				// Seconds and milliseconds keep the current time's values.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_YEAR, day.getCurrentItem());
				calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
				calendar.set(Calendar.MINUTE, mins.getCurrentItem());

				// onclickBtn must have been given through a constructor. The dialog closes only
				// after the callback returns.
				onclickBtn.callBack(calendar);

				DateDialog.this.dismiss();

			}
		});

		Button btn2 = (Button) findViewById(R.id.cancledate);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
			}
		});

	}

	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Calendar
		Calendar calendar;

		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.date_time_day, 0);
			this.calendar = calendar;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Cloned so that adding the offset never moves the shared base calendar.
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, index);

			View view = super.getItem(index, cachedView, parent);

			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			if (index == 0) { // 如果是当天
				weekday.setText("");
			} else {
				// The default-locale short weekday name is used when it contains the Chinese week
				// character. Otherwise DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, picks a
				// fixed Chinese label.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE");
				String str = sdf.format(newCalendar.getTime());
				if (str.contains("周"))
					weekday.setText(str);
				else {
					str = String.valueOf(newCalendar.get(Calendar.DAY_OF_WEEK));
					if (str.equals("1")) {
						weekday.setText(" 周日");
					} else if (str.equals("7")) {
						weekday.setText(" 周六");
					} else if (str.equals("2")) {
						weekday.setText(" 周一");
					} else if (str.equals("3")) {
						weekday.setText(" 周二");
					} else if (str.equals("4")) {
						weekday.setText(" 周三");
					} else if (str.equals("5")) {
						weekday.setText(" 周四");
					} else if (str.equals("6")) {
						weekday.setText(" 周五");
					}

				}
			}

			TextView monthday = (TextView) view
					.findViewById(R.id.time2_monthday);
			if (index == 0) { // 如果是当天

				monthday.setText("今天");
				monthday.setTextColor(0xff0000f0);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d");// 设置日期格式
				String str = sdf.format(newCalendar.getTime());
				monthday.setTextColor(0xff111111);
				// A locale month name containing the month character is used as is. Otherwise
				// month and day numbers are joined, so month 3 day 7 gives 3月7.
				if (str.contains("月")) {
					monthday.setText(str);
				}else{
				SimpleDateFormat sdf_month = new SimpleDateFormat("M");
				SimpleDateFormat sdf_day = new SimpleDateFormat("d");
				String str_month = sdf_month.format(newCalendar.getTime());
				String str_day = sdf_day.format(newCalendar.getTime());
				monthday.setText(str_month+"月"+str_day);
				}
			}

			return view;
		}

		// Count of days to be shown
		@Override
		public int getItemsCount() {
			// Ten items, covering today through nine days ahead.
			return 10;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// roll wraps the day-of-year inside the same year, so from day 365 of a 365-day year,
			// index 1 gives 1. getCurrentDayIndex matches against these numbers.
			Calendar c = (Calendar) calendar.clone();
			c.roll(Calendar.DAY_OF_YEAR, index);

			return String.valueOf(c.get(Calendar.DAY_OF_YEAR));
		}
	}

	public interface OnclickBtn {
		void callBack(Calendar calendar);

	}

}
