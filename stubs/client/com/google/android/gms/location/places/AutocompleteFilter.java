// Stand-in for Google Places' autocomplete filter (the stand-in's predictions are not filtered).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
