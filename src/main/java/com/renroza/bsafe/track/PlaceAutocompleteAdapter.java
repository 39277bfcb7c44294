/*
 * Supplies a text field's suggestion list with Places autocomplete predictions. Typing runs the
 * Filter, whose performFiltering queries GeoDataApi on a worker thread, biased to mBounds and
 * blocking until the answer arrives. publishResults then swaps the adapter contents on the UI
 * thread, and getView shows each prediction with its matched ranges bold. The Google API client
 * must be connected by the owner, because until then every query returns an empty list.
 */
package com.renroza.bsafe.track;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Destination suggestions: Places autocomplete predictions for the typed text, with the matched
 * part in bold.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    /**
     * One StyleSpan instance serves every row, and getFullText applies it to the ranges that match
     * the typed text.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds) {
        // The base adapter inflates simple_list_item_1 and binds toString text into text1. getView
        // then overwrites that text with the styled prediction.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getFullText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the field is cleared, leaves count at 0, so
                // publishResults only empties the list.
                if (constraint != null) {
                    List<AutocompletePrediction> predictions = getAutocomplete(constraint);
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results replace the old ones rather than adding to them, so a failed or empty
                // query clears the shown suggestions.
                clear();
                if (results.count > 0) addAll((List<AutocompletePrediction>) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Passing a null style yields plain text, so the text placed in the field after a
                // pick carries no bold spans.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }

    /**
     * Runs on the filter's worker thread; empty while the client is not connected or the query fails.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        List<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
        if (mGoogleApiClient.isConnected()) {
            AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(
                    mGoogleApiClient, constraint.toString(), mBounds, null).await(60, TimeUnit.SECONDS);
            if (buffer.getStatus().isSuccess()) {
                for (AutocompletePrediction prediction : buffer) list.add(prediction);
            }
            // The buffer is released whether or not the query succeeded.
            buffer.release();
        }
        return list;
    }
}
