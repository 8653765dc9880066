/*
 * Stand-in for the AMap map SDK, written for this project. The map is a renderer: this keeps
 * its state (location source, camera, markers, polylines) and draws nothing.
 */
package com.amap.api.maps;

import android.location.Location;

/** Gives the map its location: activate with the map's listener, deactivate to stop. */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}
}
