/*
 * Stand-in for the AMap location SDK, written for this project. It hands on to Android's
 * LocationManager and passes each fix on as an AMapLocation.
 */
package com.amap.api.location;

import android.location.Location;

/** A fix with the address found for it (null when none was found). */
public class AMapLocation extends Location {

	private String address;
	private String street;
	private final AMapLocException exception;

	public AMapLocation(Location location) {
		super(location);
		this.exception = new AMapLocException(0);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
