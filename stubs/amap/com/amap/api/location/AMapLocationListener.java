/*
 * Stand-in for the AMap location SDK, written for this project. It hands on to Android's
 * LocationManager and passes each fix on as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
