// Stand-in for Google Maps' camera update: a new camera position, or bounds to centre on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}

	/** Bounds move the target to their centre and keep the zoom. */
	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(bounds.getCenter(), current == null ? 0 : current.zoom, 0, 0);
	}
}
