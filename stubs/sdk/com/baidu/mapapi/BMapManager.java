// Stand-in for the Baidu Map SDK's BMapManager: location is a device service here, so nothing is
// fetched; the manager only hands out the MKLocationManager, which reports what Android's
// LocationManager already knows while the manager is started.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** No key check: always ready. */
	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}
}
