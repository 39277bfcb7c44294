// Stand-in for Google Play services' location request: priority, interval and smallest displacement for LocationManager.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	int priority;
	long interval = 3600000;
	float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	String provider() {
		// Any priority except high accuracy uses the network provider alone, whereas the real
		// fused provider blends sources.
		return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}
}
