/*
 * Stand-in for the AMap location SDK, written for this project. It hands on to Android's
 * LocationManager and passes each fix on as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationManagerProxy {

	/** The provider name callers ask for: the network's location (plus GPS when enabled). */
	private static final String NETWORK_PROVIDER = "lbs";

	private final Context context;
	private final LocationManager locationManager;
	private boolean gpsEnable;
	private final List<Forwarder> forwarders = new ArrayList<Forwarder>();
	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	/** GnssStatus callbacks (kept as Object: the class exists from N on). */
	private final List<Object> gnssCallbacks = new ArrayList<Object>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether requestLocationData also listens to GPS. */
	public void setGpsEnable(boolean enable) {
		this.gpsEnable = enable;
	}

	/**
	 * Asks the system's providers for fixes every minTime ms / minDistance m; each reaches the
	 * listener on the calling thread's looper, as an AMapLocation.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		List<String> wanted = new ArrayList<String>();
		if (NETWORK_PROVIDER.equals(provider)) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
		} else {
			wanted.add(provider);
		}
		if (gpsEnable && !wanted.contains(LocationManager.GPS_PROVIDER)) {
			wanted.add(LocationManager.GPS_PROVIDER);
		}
		List<String> present = locationManager.getAllProviders();
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		for (String name : wanted) {
			if (present.contains(name)) {
				Forwarder forwarder = new Forwarder(listener);
				forwarders.add(forwarder);
				locationManager.requestLocationUpdates(name, minTime, minDistance, forwarder, looper);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Iterator<Forwarder> it = forwarders.iterator();
		while (it.hasNext()) {
			Forwarder forwarder = it.next();
			if (forwarder.listener == listener) {
				locationManager.removeUpdates(forwarder);
				it.remove();
			}
		}
	}

	/**
	 * Since N the system reports satellites as GnssStatus (and later systems refuse GpsStatus
	 * listeners): there each event is passed on to the listener as the GpsStatus event it was.
	 */
	@SuppressWarnings("deprecation")
	public boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			GnssStatus.Callback callback = new GnssStatus.Callback() {
				@Override
				public void onStarted() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
				}

				@Override
				public void onStopped() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
				}

				@Override
				public void onFirstFix(int ttffMillis) {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				}
			};
			Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
			boolean added = locationManager.registerGnssStatusCallback(callback, new Handler(looper));
			if (added) {
				gnssCallbacks.add(callback);
			}
			return added;
		}
		boolean added = locationManager.addGpsStatusListener(listener);
		if (added) {
			gpsStatusListeners.add(listener);
		}
		return added;
	}

	/** Stops every request and status listener made through this proxy. */
	@SuppressWarnings("deprecation")
	public void destroy() {
		for (Forwarder forwarder : forwarders) {
			locationManager.removeUpdates(forwarder);
		}
		forwarders.clear();
		for (GpsStatus.Listener listener : gpsStatusListeners) {
			locationManager.removeGpsStatusListener(listener);
		}
		gpsStatusListeners.clear();
		for (Object callback : gnssCallbacks) {
			locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) callback);
		}
		gnssCallbacks.clear();
	}

	/** The same as destroy, under the other spelling callers use. */
	public void destory() {
		destroy();
	}

	/** Looks up the address of the fix, when the platform has a geocoder. */
	@SuppressWarnings("deprecation")
	private AMapLocation toAMapLocation(Location location) {
		AMapLocation aLocation = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					aLocation.setAddress(a.getAddressLine(0));
					aLocation.setStreet(a.getThoroughfare());
				}
			} catch (IOException e) {
				// no address this time
			}
		}
		return aLocation;
	}

	/** Passes one provider's events on to the app's listener. */
	private class Forwarder implements LocationListener {

		final AMapLocationListener listener;

		Forwarder(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(toAMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
