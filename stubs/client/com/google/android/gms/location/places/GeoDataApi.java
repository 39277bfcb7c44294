// Stand-in for Google Places' geo data server: predictions and place details from a few named places kept here.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
	/**
	 * These ten fixed places take the place of the Places server, so no other place is ever
	 * predicted or found.
	 */
	private static final Place[] PLACES = {
			new Place("blr-1", "Kempegowda International Airport, Devanahalli, Bengaluru", 13.1986, 77.7066),
			new Place("blr-2", "Bangalore City Railway Station, Majestic, Bengaluru", 12.9781, 77.5695),
			new Place("blr-3", "Kempegowda Bus Station, Majestic, Bengaluru", 12.9770, 77.5725),
			new Place("blr-4", "MG Road Metro Station, MG Road, Bengaluru", 12.9755, 77.6067),
			new Place("blr-5", "Cubbon Park, Kasturba Road, Bengaluru", 12.9763, 77.5929),
			new Place("blr-6", "Lalbagh Botanical Garden, Mavalli, Bengaluru", 12.9507, 77.5848),
			new Place("blr-7", "Forum Mall, Koramangala, Bengaluru", 12.9345, 77.6112),
			new Place("blr-8", "ITPL, Whitefield, Bengaluru", 12.9859, 77.7368),
			new Place("blr-9", "Infosys Campus, Electronic City, Bengaluru", 12.8452, 77.6602),
			new Place("blr-10", "Indiranagar Metro Station, Indiranagar, Bengaluru", 12.9783, 77.6408),
	};

	/** Places whose full text contains the query (any case); the bounds and filter narrow nothing. */
	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
			LatLngBounds bounds, AutocompleteFilter filter) {
		List<AutocompletePrediction> found = new ArrayList<AutocompletePrediction>();
		String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
		for (Place place : PLACES) {
			if (place.name.toLowerCase(Locale.ROOT).contains(q)) {
				found.add(new AutocompletePrediction(place, q));
			}
		}
		return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(found));
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
		List<Place> found = new ArrayList<Place>();
		List<String> ids = Arrays.asList(placeIds);
		for (Place place : PLACES) {
			if (ids.contains(place.id)) {
				found.add(place);
			}
		}
		// Results come in list order, and unknown ids are simply left out of the buffer.
		return new PendingResult<PlaceBuffer>(new PlaceBuffer(found));
	}
}
