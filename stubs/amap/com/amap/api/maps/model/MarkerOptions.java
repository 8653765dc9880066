/*
 * Stand-in for the AMap map SDK, written for this project. The map is a renderer: this keeps
 * its state (location source, camera, markers, polylines) and draws nothing.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
