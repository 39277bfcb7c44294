// Stand-in for a Google Maps polyline: its points, colour and geodesic flag, removable from its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	private List<LatLng> points;
	private final int color;
	private boolean geodesic;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.geodesic = options.geodesic;
	}

	/** A copy the caller may change and hand back through setPoints. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public void setGeodesic(boolean geodesic) {
		this.geodesic = geodesic;
	}

	public void remove() {
		map.remove(this);
	}
}
