// Stand-in for a Google Maps marker: id, position and title, removable from its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final String id;
	private final String title;
	private LatLng position;

	public Marker(List<Marker> map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.title = options.title;
		this.position = options.position;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void remove() {
		map.remove(this);
	}
}
