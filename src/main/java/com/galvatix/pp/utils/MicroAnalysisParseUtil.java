/*
 * Turns fan-statistics JSON into SmallAnalyse records appended to a list supplied by the caller.
 * parseOneDay expands one day into per-hour entries, and parseMonthdata makes one entry per day
 * from that day's last hour. Both then set each entry's growth to its fan count minus the previous
 * list entry's count. Because that pass runs over the whole list, entries already in it before the
 * call take part too. JSON and date errors are printed and stop parsing, but entries added before
 * the error stay in the list.
 */
package com.galvatix.pp.utils;

import com.bean.SmallAnalyse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroAnalysisParseUtil 
{
	
	/**
	 * 解析微博分析数据
	 * @param sinaMicroAnalysisList
	 * @param jsonObject
	 */
	public static void parseOneDay(List<SmallAnalyse> sinaMicroAnalysisList,JSONObject jsonObject) 
	{
		// The eight-digit "date" field is parsed in the device's default time zone, so the stored
		// epoch milliseconds depend on that zone.
		SimpleDateFormat strtodate = new SimpleDateFormat("yyyyMMdd");
		try 
		{
			String shortDate = jsonObject.getString("short");
			// "short" must contain a dot: "3.15" gives month "3月" and day "15日". Without a dot,
			// arr[1] throws ArrayIndexOutOfBoundsException, which neither catch block handles.
			String []arr = shortDate.split("\\.");
			String month = arr[0] + "月";
			String day = arr[1] + "日";
			jsonObject.getInt("fans");
			int idol;
			if (jsonObject.has("idol")) {
				idol = jsonObject.getInt("idol");
			}else 
			{
				idol = 0;
			}
			
			// When "hour" is an array, each element yields one entry labelled with its index. The
			// element values themselves are not read, and no growth pass follows.
			if (jsonObject.get("hour") instanceof JSONArray) 
			{
				JSONArray jsonArray = jsonObject.getJSONArray("hour");
				jsonObject.getJSONArray("trend");
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					SmallAnalyse sinaMicroAnalysis = new SmallAnalyse(month + day, String.valueOf(i), "0", "0", String.valueOf(idol), "0",String.valueOf(strtodate.parse(jsonObject.getString("date")).getTime()), "", "");
					sinaMicroAnalysisList.add(sinaMicroAnalysis);
				}
			}else 
			{
				JSONObject hoursObj = jsonObject.getJSONObject("hour");
				jsonObject.getJSONArray("trend");
				Iterator<String> iterator = hoursObj.keys();
				List<Integer> keyList = new LinkedList<Integer>();
				while (iterator.hasNext()) 
				{
					// Keys are parsed to integers so the sort is numeric, putting "9" before "10".
					// A non-numeric key throws NumberFormatException, which is not caught here.
					Integer key = Integer.valueOf(iterator.next());
					keyList.add(key);
				}
				Collections.sort(keyList);
				/**
				 * 对不同的一天中24小时的粉丝数进行判断处理
				 */
				for (int j = 0; j < keyList.size(); j++) 
				{
					String keystring = "";
					// Hours below 10 are padded back to two digits, so 7 becomes "07". The object
					// must therefore use zero-padded keys; an unpadded "7" is sorted but then not
					// found, and that ends parsing with a JSONException.
					if (keyList.get(j) < 10) 
					{
						keystring = "0" + String.valueOf(keyList.get(j));
					}else 
					{
						keystring = String.valueOf(keyList.get(j));
					}
					int hourRecord = hoursObj.getInt(keystring);
					SmallAnalyse sinaMicroAnalysis = new SmallAnalyse(month + day, keystring, String.valueOf(hourRecord), "0", String.valueOf(idol), "0",String.valueOf(strtodate.parse(jsonObject.getString("date")).getTime()), "", "");
					sinaMicroAnalysisList.add(sinaMicroAnalysis);
					
				}
				/**
				 * 计算每小时的粉丝增长数
				 */
				if (sinaMicroAnalysisList.size()>1) 
				{
					// Growth starts at index 1, and the first entry keeps the growth it was built
					// with. With counts 100, 104 and 103, the later two entries get 4 and -1.
					for (int j = 1; j < sinaMicroAnalysisList.size(); j++) 
					{
						int currentFansNum = Integer.valueOf(sinaMicroAnalysisList.get(j).getFansnum());
						int previousFansNum = Integer.valueOf(sinaMicroAnalysisList.get(j-1).getFansnum());
						sinaMicroAnalysisList.get(j).setFansgrow(String.valueOf(currentFansNum-previousFansNum));
					}
				}
				
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
	
		
	}
	/**
	 * 解析微博的每日数据
	 * @param sinaMicroAnalysisList
	 * @param jsonObject
	 */
	public static void parseMonthdata(List<SmallAnalyse> sinaMicroAnalysisList, JSONObject jsonObject) 
	{
		try 
		{
			SimpleDateFormat strtodate = new SimpleDateFormat("yyyyMMdd");
			JSONArray dataJsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataJsonArray.length(); i++) 
			{
				JSONObject dateObj = dataJsonArray.getJSONObject(i);
				String monthShortString = dateObj.getString("short");
				String [] monthArr = monthShortString.split("\\.");
				String monthString = monthArr[0] + "月" + monthArr[1] + "日";
				String time = String.valueOf(strtodate.parse(dateObj.getString("date")).getTime());
				JSONObject hourObj = dateObj.getJSONObject("hour");
				// The last-hour key is derived from the entry count, which assumes keys run from
				// "00" with no gaps. An empty hour object gives "0-1", which is not found and ends
				// parsing with a JSONException.
				int len = hourObj.length();
				String key = "";
				// 24 entries give "23", 10 entries give "09" and 11 entries give "10".
				if (len>10) 
				{
					key = String.valueOf(len-1);
				}
				else 
				{
					key = "0" + (len-1);
				}
				int fansNum = hourObj.getInt(key);
				SmallAnalyse smallAnalyse = new SmallAnalyse(monthString, "", String.valueOf(fansNum), "0", "", "", time, "", "");
				sinaMicroAnalysisList.add(smallAnalyse);
			}
			
			if (sinaMicroAnalysisList.size()>1) 
			{
				for (int j = 1; j < sinaMicroAnalysisList.size(); j++) 
				{
					int currentFansNum = Integer.valueOf(sinaMicroAnalysisList.get(j).getFansnum());
					int previousFansNum = Integer.valueOf(sinaMicroAnalysisList.get(j-1).getFansnum());
					sinaMicroAnalysisList.get(j).setFansgrow(String.valueOf(currentFansNum-previousFansNum));
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
	}
}
