// Stand-in for Google Maps' camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom, 0, 0), null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// The padding is ignored and the zoom is kept, whereas Google Maps zooms to fit the
		// bounds.
		return new CameraUpdate(null, bounds);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null);
	}
}
