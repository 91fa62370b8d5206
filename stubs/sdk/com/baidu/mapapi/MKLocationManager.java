// Stand-in for the Baidu Map SDK's location manager (BMapManager.getLocationManager()): on each
// start() it reports, on the main thread, the newest last known location of Android's
// LocationManager providers to the registered listeners. With no known location nothing is
// reported (the app then times out).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;

	private Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location newest = null;
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			}
			if (newest == null) {
				return;
			}
			for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
				listener.onLocationChanged(newest);
			}
		}
	};

	MKLocationManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The stand-in reports once per start(), so the interval (seconds) is not used. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
