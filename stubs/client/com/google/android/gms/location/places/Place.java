// Stand-in for a Google Places place: id, name and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
	final String id;
	final String name;
	private final LatLng latLng;

	Place(String id, String name, double latitude, double longitude) {
		this.id = id;
		this.name = name;
		this.latLng = new LatLng(latitude, longitude);
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
