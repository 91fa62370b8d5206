/*
 * Handles the location button. With no location set, it shows a waiting state, disables the timer
 * buttons and asks LBSUtil for coordinates. The success callback starts LbsTask, which fetches
 * nearby places in the background, parses them into GpsInfo objects and shows the current one. It
 * also makes the location label open PPGpsListActivity, whose result under REQUEST_LBS sets the
 * chosen place. When a location is already set, a click instead asks whether to clear it.
 * Element.gps is the shared state: setGPSNull zeroes it and re-enables the timer.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bean.GpsInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPGpsListActivity;
import com.galvatix.pp.utils.LBSUtil;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenerHandler_LBS extends ListenerHandler
{
	/**
	 * Chosen place, or null when there is none. It outlives each LbsTask, so a new lookup keeps a
	 * place the user already picked.
	 */
	private GpsInfo currentGpsInfo;// 当前gpsInfo对象
	public final static String GPS_MODEL = "gps_model";

	public final static String GPS_LIST = "gps_list";
	/**
	 * Fixed request code for the place list, separate from the handler's own id, so callBack
	 * checks this constant instead.
	 */
	public static final int REQUEST_LBS = 199;
	public final static String CURRENT_POINT = "current_point";
	private LBSUtil lb;

	public ListenerHandler_LBS(Activity activity, SendMessageViewHelp help, int id)
	{
		super(activity, help, id);
	}

	@Override
	public void excute()
	{
		// A zero first coordinate means no location is set, so this branch starts locating;
		// anything else leads to the clear dialog.
		if (help.getElem().gps[0] == 0.0)
		{
			help.getView().gps_icon.setVisibility(View.GONE);
			help.getView().lbs.setVisibility(View.VISIBLE);
			help.getView().lbs_wait.setVisibility(View.VISIBLE);
			help.getView().lbstext.setVisibility(View.VISIBLE);
			help.getView().lbstext.setTextColor(Color.BLUE);
			help.getView().lbstext.setText("正在获取地理位置信息");
			// The timer buttons stay disabled until setGPSNull or the failure branch re-enables
			// them; a successful lookup leaves them disabled.
			setTimerenable(help, false);
			lb = new LBSUtil();
			lb.getLBS(activity, lBSListener);
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setTitle("是否取消地理位置");
			builder.setPositiveButton(activity.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Confirming zeroes the coordinates, restores the timer and drops the
							// chosen place.
							setGPSNull(help);
							currentGpsInfo = null;
						}
					});
			builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();

		}
	}

	/**
	 * The success callback hands the coordinates, longitude first, to LbsTask; the cancel callback
	 * clears the location as if none were set.
	 */
	private LBSUtil.LBSListener lBSListener = new LBSUtil.LBSListener()
	{
		@Override
		public void callback(double longitude, double latitude)
		{

			LbsTask task = new LbsTask();
			task.execute(longitude, latitude);
		}

		@Override
		public void cancle()
		{
			currentGpsInfo = null;
			ListenerHandler_LBS.setGPSNull(help);
		}
	};

	@Override
	public void callBack(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == ListenerHandler_LBS.REQUEST_LBS)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// An OK result with no data clears the location, while a result with data replaces
				// the chosen place and its coordinates.
				if (data == null)
				{
					this.currentGpsInfo = null;
					ListenerHandler_LBS.setGPSNull(help);
				} else
				{
					this.currentGpsInfo = data.getParcelableExtra(ListenerHandler_LBS.GPS_MODEL);
					setTextViewGpsInfo();
				}
			}
		}
	}

	/**
	 * 设置GPS定位信息
	 */
	private void setTextViewGpsInfo()
	{
		help.getView().lbs.setVisibility(View.VISIBLE);
		help.getView().lbstext.setVisibility(View.VISIBLE);
		help.getView().lbs_wait.setVisibility(View.GONE);
		help.getView().gps_icon.setVisibility(View.VISIBLE);
		// The coordinates come from pointx and pointy, so gps[0] is nonzero only when pointx is.
		help.getElem().gps[0] = this.currentGpsInfo.getPointx();
		help.getElem().gps[1] = this.currentGpsInfo.getPointy();
		help.getView().lbstext.setText(this.currentGpsInfo.getName());
	}

	/**
	 * Resets the view and zeroes both coordinates, which also sends the next click on the location
	 * button back into a new lookup.
	 */
	public static void setGPSNull(SendMessageViewHelp help)
	{
		help.getView().gps_icon.setVisibility(View.VISIBLE);
		help.getView().lbs_wait.setVisibility(View.GONE);
		help.getView().lbstext.setText("您还没有定位");
		help.getElem().gps[0] = 0.0;
		help.getElem().gps[1] = 0.0;
		setTimerenable(help, true);
	}

	/**
	 * The buttons are made clickable or not as a pair, and the pressed-look background marks them
	 * disabled.
	 */
	private static void setTimerenable(SendMessageViewHelp help, Boolean bool)
	{
		help.getView().timer_bt_text.setClickable(bool);
		help.getView().timer_bt.setClickable(bool);
		if (bool)
		{
			ThemeManager.setBackgroundResource(help.getView().timer_bt_text,
					ThemeManager.pp_btn_sendmessage_time);
		} else
		{
			ThemeManager.setBackgroundResource(help.getView().timer_bt_text,
					ThemeManager.pp_btn_sendmessage_time_press);
		}
	}

	class LbsTask extends AsyncTask<Double, String, String>
	{

		@Override
		protected String doInBackground(Double... params)
		{
			// Any failure of the lookup leaves the result null, which leads to the failure branch
			// in onPostExecute.
			String result = null;

			try
			{
				LBSUtil lbsUtil = new LBSUtil();
				result = lbsUtil.getGPSInfo(params[0], params[1]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			final ArrayList<GpsInfo> list = new ArrayList<GpsInfo>();
			// A JSON error stops parsing but keeps the places already added. Example: of three
			// entries, if the second lacks "dist", the list holds one place and the success path
			// still runs.
			if (result != null)
			{
				try
				{
					JSONObject jo = new JSONObject(result);
					JSONObject detail = jo.getJSONObject("detail");
					JSONArray jarr = detail.getJSONArray("poilist");
					int length = jarr.length();
					for (int i = 0; i < length; i++)
					{
						JSONObject json = jarr.getJSONObject(i);
						String name = json.getString("name");
						String addr = json.getString("addr");
						String dtype = json.getString("dtype");
						double pointx = json.getDouble("pointx");
						double pointy = json.getDouble("pointy");
						double dist = json.getDouble("dist");
						String catalog = json.getString("catalog");
						String uid = json.getString("uid");
						GpsInfo model = new GpsInfo(name, addr, dtype, pointx, pointy, dist,
								catalog, uid);
						list.add(model);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (list.size() > 0)
			{
				// A place already picked is kept; only when none is set does the first place in
				// the list become current.
				if (currentGpsInfo == null)
					currentGpsInfo = list.get(0);
				setTextViewGpsInfo();
				help.getView().lbs.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Each finished task installs a new click listener, which captures its own
						// final list.
						if (currentGpsInfo != null && list.size() > 0)
						{
							Intent intent = new Intent(activity, PPGpsListActivity.class);
							intent.putParcelableArrayListExtra(GPS_LIST, list);
							intent.putExtra(CURRENT_POINT, currentGpsInfo);
							activity.startActivityForResult(intent, REQUEST_LBS);
						}
					}
				});
			} else
			{
				// With no places, every location view is hidden, the timer is re-enabled and a
				// failure toast is shown; gps is left unchanged.
				help.getView().lbs_wait.setVisibility(View.GONE);
				help.getView().lbstext.setVisibility(View.GONE);
				help.getView().lbs.setVisibility(View.GONE);
				setTimerenable(help, true);
				Toast.makeText(activity, "地理位置信息获取失败!", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

}
