/*
 * Stand-in for the AMap location SDK, written for this project. It hands on to Android's
 * LocationManager and passes each fix on as an AMapLocation.
 */
package com.amap.api.location;

/** The outcome of a fix; error code 0 means a good one. */
public class AMapLocException {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
