/*
 * Gets a latitude/longitude fix and hands it to an LBSListener. getLBS asks the user to turn on
 * GPS when it is off; otherwise it uses getGPSLBS, which falls back to getBaiDuLBS after a 5 s
 * timeout. getBaiDuLBS then gives up after another 5 s. Both paths share the instance's timer and
 * timerTask, so a new request cancels the previous timer and a fix cancels the pending timeout.
 * getGPSInfo makes a reverse-geocoding GET and returns the raw body.
 */
package com.galvatix.pp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKPoiInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.net.exception.HttpRequestFailedException;
import com.galvatix.pp.net.exception.NetworkException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class LBSUtil {
	static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Replaced on each request and cleared once a fix arrives.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Kept so the map SDK listener can be removed on a fix or on timeout.
	 */
	private LocationListener mLocationListener;

	public double[] getLBS(Context context) {
		return null;
	}

	/**
	 * getLBS 获取经纬度
	 * 
	 * @param listener
	 *            LBSUtil.LBSListener
	 */
	public void getLBS(final Context context, final LBSListener listener) {
		// Confirming opens the location settings screen and reports cancle. Declining or
		// dismissing the dialog falls back to the map SDK location.
		if (!checkGps(context)) {// 如果没打开GPS
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle("是否打开gps");
			b.setPositiveButton(
					context.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							listener.cancle();
							try {
								// If that screen cannot start, security settings are tried, then a
								// toast; context must be an Activity.
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								((Activity) context).startActivity(intent);
							} catch (Exception e) {
								try {
									Intent intent = new Intent(
											Settings.ACTION_SECURITY_SETTINGS);
									((Activity) context).startActivity(intent);
								} catch (Exception e1) {
									Toast.makeText(context, "请在设置中打开gps",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			b.setNegativeButton(
					context.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getBaiDuLBS(context, listener);
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					getBaiDuLBS(context, listener);
				}
			});
			b.create().show();
		} else {
			getGPSLBS(context, listener);
		}
	}

	/**autoGetGPS 是否在设置中直接选择了打开gps 没支弹出框
	 */
	public void autoGetGPS(Context context, LBSListener listener) {
		// Same choice as getLBS but without the dialog.
		if (checkGps(context)) {
			getGPSLBS(context, listener);
		} else {
			getBaiDuLBS(context, listener);
		}
	}

	/**checkGps 检查gps是否已经打开
	 */
	private boolean checkGps(Context context) {
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/**getBaiDuLBS 获取百度的定位信息
	 */
	public void getBaiDuLBS(final Context context, final LBSListener listener) {
		Log.e("LBSUtil ", "BaiDuLBS work");
		final long TIME_DURATION = 1000 * 5;

		final MyApplication app = MyApplication.getInstance();
		// The manager lives in the application singleton and is created and initialised only once,
		// then started on every request.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(context);
			app.mBMapMan.init(app.mStrKey,
					new MyApplication.MyGeneralListener());
			app.mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		}
		app.mBMapMan.start();
		// 注册定位事件
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Log.e("LBSUtil ", "BaiDuLBS work onLocationChanged");
				// The timeout is cancelled first so its handler does not also report cancle for a
				// request that got a fix.
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				// Updates stop after the first fix, so one request yields one callback.
				if (app.mBMapMan != null && mLocationListener != null) {
					app.mBMapMan.getLocationManager().removeUpdates(
							mLocationListener);
					app.mBMapMan.stop();
				}
				// A null location produces neither callback nor cancle.
				if (location != null && listener != null) {
					listener.callback(location.getLatitude(),
							location.getLongitude());
				}
			}
		};

		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		app.mBMapMan.start();

		// Timer fires on its own thread, so the timeout is posted to this Handler, which is bound
		// to the calling thread's Looper, before it touches the SDK or shows a toast.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				// 百度定位超时
				case 11:
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// cancle and the toast happen only while the manager and listener are still
					// set.
					if (app.mBMapMan != null && mLocationListener != null) {
						app.mBMapMan.getLocationManager().removeUpdates(
								mLocationListener);
						app.mBMapMan.stop();
						if (listener != null) {
							listener.cancle();
						}
						Toast.makeText(context, "百度定位超时!", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}
		};

		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.arg1 = 11;
				handler.sendMessage(message);
			}
		};
		// One-shot: fires after 5000 ms unless onLocationChanged cancels it first.
		timer.schedule(timerTask, TIME_DURATION);
	}

	/**getGPSLBS 获取GPS定位信息 5s超时
	 */
	public void getGPSLBS(final Context context, final LBSListener listener) {
		Log.e("LBSUtil ", "GPS work");

		final long TIME_DURATION = 1000 * 5;

		// 1.获取LocationManager系统服务
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 2.查找到服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		// With enabledOnly true, any enabled provider that best fits the criteria can be returned,
		// not only GPS.
		String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位方式

		final android.location.LocationListener locationListener = new android.location.LocationListener() {
			// 位置发生改变后调用
			public void onLocationChanged(Location location) {
				Log.e("LBSUtil ", "GPS work onLocationChanged");
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				// Unregistering after the first fix keeps this to one callback per request.
				if (this != null && locationManager != null) {
					locationManager.removeUpdates(this);
				}

				if (listener != null) {
					listener.callback(location.getLatitude(),
							location.getLongitude());
				}
			}

			// provider 被用户关闭后调用
			public void onProviderDisabled(String provider) {
				Log.e("LBSUtil ", "GPS work provider");
			}

			// provider 被用户开启后调用
			public void onProviderEnabled(String provider) {
				Log.e("LBSUtil ", "GPS work onProviderEnabled");
			}

			// provider 状态变化时调用
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.e("LBSUtil ", "GPS work onStatusChanged");
			}
		};
		// minTime is 100000 ms and minDistance 500 m; the 5 s timeout below limits the wait for a
		// first fix.
		locationManager.requestLocationUpdates(provider, 100 * 1000, 500,
				locationListener);

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				// GPS定位超时
				case 11:
					// On timeout GPS is dropped and the map SDK path starts with its own 5 s
					// timer, so up to about 10 s can pass before cancle.
					if (locationListener != null && locationManager != null) {
						locationManager.removeUpdates(locationListener);
						Toast.makeText(context, "GPS定位超时! 定位可能存在误差!",
								Toast.LENGTH_SHORT).show();
						getBaiDuLBS(context, listener);
					}
					break;
				}
			}
		};

		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.arg1 = 11;
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, TIME_DURATION);
	}

	/**
	 * callback receives latitude first and longitude second. cancle is sent when the user goes to
	 * settings or the map SDK request times out.
	 */
	public static interface LBSListener {
		void callback(double jing, double wei);

		void cancle();
	}

	/**
	 * The second argument goes first in lnglat: getGPSInfo(30.5, 114.3) requests
	 * lnglat=114.3,30.5.
	 */
	public String getGPSInfo(double jing, double wei) throws Exception {

		String result = httpGet("http://ugc.map.soso.com/rgeoc/?lnglat="
				+ wei + "," + jing + "&reqsrc=wb");
		return result;
	}

	/**
	 * Sends the stored cookies and reads the body as gb2312 text, dropping line breaks. It shuts
	 * the client down in every case. A non-200 status ends as NetworkException because the generic
	 * catch wraps HttpRequestFailedException.
	 */
	private String httpGet(String url) throws Exception {
		// 拼接参数生成get请求
		StringBuilder sb = new StringBuilder();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpClient.setCookieStore(MyApplication.getInstance()
				.loadCookiesFromLocal());
		try {
			// 发送get请求
			HttpResponse response = httpClient.execute(httpGet);
			// 失败
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpRequestFailedException();
			}
			// 成功
			HttpEntity httpEntity = response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpEntity.getContent(), "gb2312"));
			String result = br.readLine();
			while (result != null) {
				sb.append(result);
				result = br.readLine();
			}
		} catch (ConnectTimeoutException e) {
			throw new NetworkException("请求超时,请检查网络连接");
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException();
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	public static interface BaiduPoiListener {
		public void callback(ArrayList<MKPoiInfo> pobinfos);
	}
}
