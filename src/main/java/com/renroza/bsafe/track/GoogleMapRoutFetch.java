package com.renroza.bsafe.track;

import com.renroza.bsafe.main.MainActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the driving directions request (MainActivity.directionsURL) and decodes the route's
 * encoded polyline.
 */
public class GoogleMapRoutFetch {

    public static String makeURL(double fromLat, double fromLng, double toLat, double toLng) {
        return MainActivity.directionsURL + "?origin=" + fromLat + "," + fromLng
                + "&destination=" + toLat + "," + toLng + "&sensor=false&mode=driving&alternatives=true";
    }

    /**
     * Encoded polyline: per point, latitude then longitude deltas in 1e-5 degrees, zig-zag signed,
     * in 5-bit chunks offset by 63, 0x20 marking a following chunk.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
