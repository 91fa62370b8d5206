/*
 * Fetches the user's timed-record calendar and shows it as a date-picking dialog.
 * ShowCalenderDialog shows a wait dialog and runs an AsyncTask whose doInBackground calls
 * PPHttpRequest.getSendRecordCalender. onPostExecute, on the UI thread, hides the wait dialog,
 * reads the dates from the JSON reply and opens a MyDialog that marks them. Choosing a date calls
 * OnSelectDateListener and dismisses that dialog.
 */
package com.galvatix.pp.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.exception.PPException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import util.calendar.MyDialog;

public class ShowCalenderDialogUtil {
	public interface OnSelectDateListener{
		public void onSelectDate(Date date);
	}
	
	public static void ShowCalenderDialog(final Activity activity,
			final PPUser user,
			final OnSelectDateListener listener){
		WaitDialog.showDialog(activity, "获取日历信息", false);
		AsyncTask<Object, String, String> task = new AsyncTask<Object, String, String>(){

			@Override
			protected String doInBackground(Object... params) {
				PPHttpRequest request = new PPHttpRequest();
				String response = null;
				try {
					// A PPException is only printed and leaves response null, which onPostExecute
					// reports with the failure toast.
					response = request.getSendRecordCalender(user);
				} catch (PPException e) {
					e.printStackTrace();
				}
				return response;
			}
			
			protected void onPostExecute(String result) {
				WaitDialog.hideDialog(activity);
				List<String> list = new ArrayList<String>(); 
				if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						Boolean error = json.getBoolean("error");
						// When error is true the list stays empty, and the calendar still opens
						// with no dates marked.
						if(!error){
							if(json.getString("list").equals("[]")){
								Toast.makeText(activity, "没有定时记录", Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject listJson;
							// The dates are the keys of the list object, parsed below as
							// yyyy-MM-dd. An empty list arrives as the text [] and is caught
							// above, and any other shape throws into the catch.
							listJson = json.getJSONObject("list");
							Iterator<String> it = listJson.keys();
							while(it.hasNext())
								list.add(it.next());
						}
					} catch (Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "获取定时记录日历失败", Toast.LENGTH_SHORT).show();
						return;
					}
					createMyCalenderDialog(list);
				}else{
					Toast.makeText(activity, "获取定时记录日历失败", Toast.LENGTH_SHORT).show();
				}
			}

			private void createMyCalenderDialog(List<String> list) {
				
				ArrayList<Date> selectedList = new ArrayList<Date>();
				for(String item:list){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = null;
					try {
						date = sdf.parse(item);
						selectedList.add(date);
					} catch (ParseException e) {
						e.printStackTrace();
					} 
				}
				MyDialog.OnMyDialogSelectListener selectListener = new MyDialog.OnMyDialogSelectListener(){

					@Override
					public void OnMyDialogSelect(Date itemDate, MyDialog myDialog) {
						// listener is called without a null check, so callers must pass one.
						listener.onSelectDate(itemDate);
						myDialog.dismiss();
					}
					
				};
				Dialog calender = new MyDialog(activity,selectedList,selectListener);
				calender.show();
			} 
		};
		task.execute();
	}
}
