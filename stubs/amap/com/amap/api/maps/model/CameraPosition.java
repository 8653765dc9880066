/*
 * Stand-in for the AMap map SDK, written for this project. The map is a renderer: this keeps
 * its state (location source, camera, markers, polylines) and draws nothing.
 */
package com.amap.api.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
