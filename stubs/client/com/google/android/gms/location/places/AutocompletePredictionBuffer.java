// Stand-in for Google Places' autocomplete prediction buffer.
package com.google.android.gms.location.places;

import java.util.List;

public class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> {
	AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
		super(predictions);
	}
}
