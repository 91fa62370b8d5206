// Stand-in for the calendar dialog library's MyDialog: a month calendar built in code (no layout
// resources). Days that have records are marked; tapping a day hands it (at 00:00 local time) to
// OnMyDialogSelectListener. The arrows page between months.
package util.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyDialog extends Dialog {

	public interface OnMyDialogSelectListener {
		void OnMyDialogSelect(Date itemDate, MyDialog myDialog);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private List<Date> markedDays;
	private OnMyDialogSelectListener listener;
	/** first day of the month shown */
	private Calendar month = Calendar.getInstance();
	private TextView title;
	private List<TextView> cells = new ArrayList<TextView>();

	public MyDialog(Context context, ArrayList<Date> markedDays,
			OnMyDialogSelectListener listener) {
		super(context);
		this.markedDays = markedDays;
		this.listener = listener;
		month.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(month);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(10, 10, 10, 10);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				fill();
			}
		});
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				fill();
			}
		});
		header.addView(prev);
		header.addView(title, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		root.addView(header);

		root.addView(row(context, true));
		for (int i = 0; i < 6; i++) {
			root.addView(row(context, false));
		}
		setContentView(root);
		fill();
	}

	/** one week row: the day names, or seven day cells */
	private LinearLayout row(Context context, boolean names) {
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			cell.setTextColor(names ? Color.GRAY : Color.BLACK);
			if (names) {
				cell.setText(WEEK[i]);
			} else {
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							listener.OnMyDialogSelect((Date) v.getTag(), MyDialog.this);
						}
					}
				});
				cells.add(cell);
			}
			row.addView(cell, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	/** puts the days of the month shown into the cells, marking the days with records */
	private void fill() {
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		Calendar day = (Calendar) month.clone();
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.size(); i++) {
			TextView cell = cells.get(i);
			int dayOfMonth = i - offset + 1;
			if (dayOfMonth < 1 || dayOfMonth > days) {
				cell.setText("");
				cell.setTag(null);
				cell.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date date = day.getTime();
			boolean marked = isMarked(day);
			cell.setText(String.valueOf(dayOfMonth));
			cell.setTag(date);
			cell.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
			cell.setBackgroundColor(marked ? Color.rgb(0x8e, 0xc9, 0xf0) : Color.TRANSPARENT);
		}
	}

	private boolean isMarked(Calendar day) {
		Calendar c = Calendar.getInstance();
		for (Date d : markedDays) {
			c.setTime(d);
			if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return true;
			}
		}
		return false;
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
