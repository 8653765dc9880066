/*
 * Stand-in for the AMap map SDK, written for this project. The map is a renderer: this keeps
 * its state (location source, camera, markers, polylines) and draws nothing.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** The picture of a marker. */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
