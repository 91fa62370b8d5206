/*
 * Turns instants into short display labels measured against the current clock, mainly relative
 * Chinese labels such as "N分钟前" or "昨天 HH:mm". Each entry point (epoch millis, a seconds string,
 * or a "yyyy-MM-dd HH:mm" string) builds a Calendar and hands it to formatBasic. formatBasic
 * splits the elapsed milliseconds into days, hours, minutes and seconds and picks a label from
 * them. The other helpers parse that same string pattern, apply arbitrary patterns, or read the
 * hour and minute fields in the default time zone.
 */
package com.galvatix.pp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerFormatter {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	public String formatByDateString(String dateStr){
		// A string that fails to parse yields null here, and the method returns an empty string
		// instead of a label.
		Date parsed = parseMessageDate(dateStr);
		if(parsed == null){
			return "";
		}
		Calendar date = Calendar.getInstance();
		date.setTime(parsed);
		return formatBasic(date);
	}
	
	public static String format(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return formatBasic(c);
	}
	
	private static String formatBasic(Calendar date){
		String s = "";
		Calendar current = Calendar.getInstance();

		// These products stay within int range (a day is 86,400,000 ms), so no overflow occurs
		// before widening to long.
		long d = 1000 * 60 * 60 * 24;
		long h = 1000 * 60 * 60;
		long m = 1000 * 60;
		long s1 = 1000;
		// The difference is negative for future instants. Example: a difference of 93,784,000 ms
		// splits into 1 day, 2 hours, 3 minutes and 4 seconds.
		long diff = current.getTimeInMillis() - date.getTimeInMillis();
		long day = diff / d;
		long hour = (diff % d) / h;
		long minutes = ((diff % d) % h) / m;
		long seconds = (((diff % d) % h) % m) / s1;
		
		// Branches run from largest gap to smallest: 365 or more days gives a full date, 3 to 364
		// days gives "MM月dd日", and 2 days gives "前天" with a time.
		if(day >= 365){
			// over a year, display whole time
			s = formatByPattern(DEFAULT_PATTERN, date);
		}
		else if(day > 2){
			// more than two days ago display time which pattern is "MM月dd日"
			s = formatByPattern("MM月dd日", date);
		}
		else if(day == 2){
			// two days ago
			s = "前天 " + formatByPattern("HH:mm", date);
		}
		else if(day == 1){
			// The leftover hours and minutes are compared with the current time of day. At 10:00, 1
			// day and 11 h ago gives 11:00 > 10:00, so the label is "前天".
			if(hour * 60 + minutes > current.get(Calendar.HOUR_OF_DAY) * 60 + current.get(Calendar.MINUTE) && hour <= 23){
				s = "前天 " + formatByPattern("HH:mm", date);
			}
			else{
				s = "昨天 " + formatByPattern("HH:mm", date);
			}
		}
		else if (day == 0){
			// Within 24 h, leftover hours and minutes greater than the current time of day mean the
			// time fell on the previous calendar day.
			if(hour * 60 + minutes > current.get(Calendar.HOUR_OF_DAY) * 60 + current.get(Calendar.MINUTE)){
				s = "昨天 " + formatByPattern("HH:mm", date);
			}
			else if(hour >= 5){
				s = "今天 " + formatByPattern("HH:mm", date);
			}
			else if(hour > 0){
				s = hour + "小时前";
			}
			else if(minutes > 0){
				s = minutes + "分钟前";
			}
			else if(minutes == 0){
				// Under a minute shows seconds. The same second falls through to the full date.
				if(seconds > 0){
					s = seconds + "秒前";
				}
				else{
					s = formatByPattern(DEFAULT_PATTERN, date);
				}
			}
			else{
				s = formatByPattern(DEFAULT_PATTERN, date);
			}
		}
		else{
			s = formatByPattern(DEFAULT_PATTERN, date);
		}
		return s;
	}
	
	public String formatTimeStamp(String ts){
		long timeStamp = 0;
		try{
			// The input is epoch seconds. A non-numeric string leaves 0, the epoch, which falls in
			// the over-a-year branch and prints in full.
			timeStamp = Long.parseLong(ts) * 1000;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timeStamp);
		return formatBasic(date);
	}
	
	public static String formatByPattern(String pattern, Calendar date){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		
		return sdf.format(date.getTime());
	}
	
    /** 
     * 时间转换，转换成 1月1日 12：03这种格式 
     * @param millions   需要转换的时间，为毫秒数 
     */  
    public static String format2(long millions) { 
    	String ptn = "MM月dd日 HH:mm";
    	
    	Calendar c = Calendar.getInstance();
    	// The current year is read before the calendar is moved to the given instant, so both
    	// years come from one Calendar. Only an earlier year adds the year prefix.
    	int currentYear = c.get(Calendar.YEAR);
    	c.setTimeInMillis(millions);
    	int year = c.get(Calendar.YEAR);
    	if(currentYear > year){
    		ptn = "yyyy年MM月dd日 HH:mm";
    	}
    	
        return new SimpleDateFormat(ptn).format(new Date(millions));  
    }  
    
    public static String  timeStampDate(Long timestampString){  
    	String date = "";
    	try{
    		// A null argument fails while unboxing inside this try and returns an empty string.
    		date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestampString));
    	}
    	catch(Exception e){}

        return date;  
    }
	
	public Date parseMessageDate(String strDate){
		Date date = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static Long parseMessageTime(String strDate){
		Date date = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A string that fails to parse returns null rather than a number, so callers must check
		// before unboxing.
		return date == null ? null : date.getTime();
	}
	
	public static String getFormattedDate(long t, String patten){
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		Date date = new Date(t);
		return sdf.format(date);
	}
	
	public static int getHour(long timeInMillis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinutes(long timeInMillis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return c.get(Calendar.MINUTE);
	}
}
