/*
 * Stores and reads a per-account timing interval in SharedPreferences, keyed by the user's
 * account. The value goes to the "timing_settings" file when the type is INTERVAL_MINUTES, and to
 * "timing_settings_hour" for any other type. The two-argument getInterval merges both files into a
 * single minute count.
 */
package com.galvatix.pp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bean.PPUser;

public class TimingSettingsUtil {
	public static final int INTERVAL_HOUR = 1;
	public static final int INTERVAL_MINUTES = 2;

	public static void saveSettings(Context context, int interval, PPUser user, int intervalType){
		if(intervalType == INTERVAL_MINUTES){
			SharedPreferences sp = context.getSharedPreferences("timing_settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(user.getAccount(), interval);
			// commit writes synchronously, so a following getInterval call sees the new value.
			editor.commit();
		}
		else{
			SharedPreferences sp_hour = context.getSharedPreferences("timing_settings_hour", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_hour.edit();
			editor.putInt(user.getAccount(), interval);
			editor.commit();
		}
	}
	
	public static int getInterval(Context c, PPUser u, int intervalType){
		// The result stays -1 when no value has been saved for this account in the chosen file.
		int interval = -1;
		
		if(intervalType == INTERVAL_MINUTES){
			SharedPreferences sp = c.getSharedPreferences("timing_settings", Context.MODE_PRIVATE);
			if(sp.contains(u.getAccount())){
				interval = sp.getInt(u.getAccount(), -1);
			}
		}
		else{
			SharedPreferences sp_hour = c.getSharedPreferences("timing_settings_hour", Context.MODE_PRIVATE);
			if(sp_hour.contains(u.getAccount())){
				interval = sp_hour.getInt(u.getAccount(), -1);
			}
		}
		
		return interval;

	}
	
	public static int getInterval(Context c, PPUser u){
		SharedPreferences sp = c.getSharedPreferences("timing_settings", Context.MODE_PRIVATE);
		SharedPreferences sp_hour = c.getSharedPreferences("timing_settings_hour", Context.MODE_PRIVATE);
		
		int minuteInterval = 0;
		int hourInterval = 0;
		if(sp.contains(u.getAccount())){
			minuteInterval = sp.getInt(u.getAccount(), 0);
		}
		if(sp_hour.contains(u.getAccount())){
			hourInterval = sp_hour.getInt(u.getAccount(), 0);
		}
		
		// Hours convert to minutes and add to the minute part. For example, 2 h and 15 min give
		// 135. When neither is stored, or the total is zero or less, the result is -1.
		int interval = hourInterval * 60 + minuteInterval;
		
		if(interval <= 0){
			interval = -1;
		}
		
		return interval;
	}
}
