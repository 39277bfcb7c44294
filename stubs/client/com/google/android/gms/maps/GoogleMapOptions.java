// Stand-in for Google Maps' map options (the blank stand-in map has no map types, compass or gestures).
package com.google.android.gms.maps;

public class GoogleMapOptions {
	public GoogleMapOptions mapType(int mapType) {
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		return this;
	}
}
