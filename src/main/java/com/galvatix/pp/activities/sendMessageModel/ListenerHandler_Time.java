/*
 * Handles scheduled sending. With no time set, excute opens a DateDialog; its callback stores the
 * date, hour and minute as strings, shows them on the timer button and sets isRegularySend to 1.
 * With a time already set, a dialog offers to cancel it (back to 0) or pick a new one.
 * setLBSenable follows the schedule: it disables the camera control and shows the pressed location
 * icon while a time is set, and restores both when the time is cleared.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.ui.model.selectTimeModel.DateDialog;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.Calendar;

public class ListenerHandler_Time extends ListenerHandler 
{
	
	/** 定时 */
	private DateDialog.OnclickBtn mDateTimeSetListener = new DateDialog.OnclickBtn() {
		@Override
		public void callBack(final Calendar selectedDate) {
			// The minute is zero-padded with %02d and the hour uses %tH (24-hour, two digits). The
			// day uses %te with no padding, so month 3, day 5 at 9:07 shows "03-5" above "09:07".
			final int minute = selectedDate.get(Calendar.MINUTE);
			
			//获取当前所选择的日期
			help.getElem().send_date = String.format("%tY", selectedDate) +"-" + String.format("%tm", selectedDate) +"-" + String.format("%te", selectedDate);
			final String mon_date = String.format("%tm", selectedDate)+"-" + String.format("%te", selectedDate);
			
			//获取当前所选择的时间
			help.getElem().send_hour = String.format("%tH", selectedDate);
			help.getElem().send_minute = String.format("%02d", minute);
			
			// Text is shrunk and the background removed so the two-line label fits on the button.
			help.getView().timer_bt_text.setTextSize(10);
			help.getView().timer_bt_text.setBackgroundDrawable(null);
			
			final String str = mon_date + "\n" + help.getElem().send_hour +":"+ help.getElem().send_minute;
        	help.getView().timer_bt_text.setText(str);
        	// 1 表示需要定时发送
        	help.getElem().isRegularySend = 1;
        	// The camera control stays disabled while a send time is scheduled.
        	setLBSenable(help,false);
		}
	};
	public ListenerHandler_Time(Activity activity, SendMessageViewHelp help, int whichTask) {
		super(activity, help, whichTask);
	}

	@Override
	void excute()
	{
		// 1 means a send time is already set.
		if(help.getElem().isRegularySend == 1)
			this.showClearTimeDialog();
        else
        	this.showDateDialog();
	}

	@Override
	public void callBack(final int requestCode, final int resultCode, final Intent data){}
	
	private void showClearTimeDialog() {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(activity.getResources().getString(R.string.addonpic_operater));
    	// Cancelling resets the flag and all three time strings, restores the button icon, and
    	// enables the camera and location controls again.
    	builder.setPositiveButton(activity.getResources().getString(R.string.cancel_regulary), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // 0 表示不定时发送
                help.getElem().isRegularySend = 0;
                
                help.getElem().send_date = "";
            	help.getElem().send_hour = "";
            	help.getElem().send_minute = "";
              
                help.getView().timer_bt_text.setText("");
            	ThemeManager.setBackgroundResource(help.getView().timer_bt_text, ThemeManager.pp_btn_sendmessage_time);
            	dialog.dismiss();
                //设置单位是否可点击
            	setLBSenable(help,true);
            }
        });
    	// Choosing "reset" keeps isRegularySend at 1 until a new date is picked; the date callback
    	// then overwrites the stored time.
    	builder.setNegativeButton(activity.getResources().getString(R.string.reset), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            	showDateDialog();
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
	
	 private void showDateDialog(){
		final DateDialog mDateTimeSlider = new DateDialog(activity,
				 mDateTimeSetListener);
		mDateTimeSlider.show();
	}
	 
	 
	/**
	 * Each view is null-checked, so this works on layouts that lack the camera or lbs_img view.
	 * true enables the camera control and shows the normal location icon.
	 */
	public static void setLBSenable(SendMessageViewHelp help,Boolean bool){
		if (help.getView().camera != null) {
			help.getView().camera.setEnabled(bool);
			help.getView().camera.setClickable(bool);
		}
		if (help.getView().lbs_img != null) {
			if (bool)
			  ThemeManager.setImageResource(help.getView().lbs_img, ThemeManager.pp_btn_sendmessage_gps);
			else
			  ThemeManager.setImageResource(help.getView().lbs_img, ThemeManager.pp_btn_sendmessage_gps_press);
		}
	}
	
}
