// Stand-in for a Google Places autocomplete prediction: a place's id and text, the matched query styled.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.Locale;

public class AutocompletePrediction {
	private final Place place;
	private final String query;

	AutocompletePrediction(Place place, String query) {
		this.place = place;
		this.query = query;
	}

	public String getPlaceId() {
		return place.id;
	}

	/** The name up to its first comma. */
	public CharSequence getPrimaryText(CharacterStyle matchStyle) {
		int comma = place.name.indexOf(',');
		return styled(comma < 0 ? place.name : place.name.substring(0, comma), matchStyle);
	}

	public CharSequence getFullText(CharacterStyle matchStyle) {
		return styled(place.name, matchStyle);
	}

	private CharSequence styled(String text, CharacterStyle style) {
		int at = text.toLowerCase(Locale.ROOT).indexOf(query);
		if (style == null || query.isEmpty() || at < 0) {
			return text;
		}
		SpannableString s = new SpannableString(text);
		s.setSpan(CharacterStyle.wrap(style), at, at + query.length(), 0);
		return s;
	}

	/** What AutoCompleteTextView shows for the item and puts in the field when it is picked. */
	@Override
	public String toString() {
		return place.name;
	}
}
