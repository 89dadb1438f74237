// Stand-in for the AMap location SDK's AMapLocation: not the real SDK. An Android Location plus
// the city it lies in ("" when unknown).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.city = city == null ? "" : city;
	}

	public String getCity() {
		return city;
	}
}
