// Stand-in for the AMap location SDK's LocationManagerProxy: a location device, not the real SDK.
// It hands on to Android's LocationManager: each fix is wrapped as an AMapLocation whose city
// comes from Geocoder if it yields one, else from the fix's extras key "city".
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		// Each call builds a fresh proxy with its own listener map, so removeUpdates finds only
		// listeners registered on that same instance.
		return new LocationManagerProxy(context);
	}

	/** provider "lbs" is AMap's network positioning: Android's network provider. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener wrapper = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, findCity(location)));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, wrapper);
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, wrapper, Looper.getMainLooper());
	}

	/** The app only ever turns GPS off: network positioning alone is used. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener wrapper = listeners.remove(listener);
		if (wrapper != null) {
			locationManager.removeUpdates(wrapper);
		}
	}

	private String findCity(Location location) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
					return addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bundle extras = location.getExtras();
		return extras == null ? null : extras.getString("city");
	}
}
