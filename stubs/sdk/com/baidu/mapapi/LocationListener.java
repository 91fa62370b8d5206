// Stand-in for the Baidu Map SDK's LocationListener: a location reported by MKLocationManager.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
