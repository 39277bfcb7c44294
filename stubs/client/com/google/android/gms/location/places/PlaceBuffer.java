// Stand-in for Google Places' place buffer.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceBuffer extends DataBuffer<Place> {
	PlaceBuffer(List<Place> places) {
		super(places);
	}
}
