/*
 * Performs a plain GET on the given URL and returns the body as UTF-8 text, read line by line into
 * one string.
 */
package com.renroza.bsafe.track;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Fetches a directions response; the caller parses the JSON text.
 */
public class GoogleMapsRouteJSONParser {
    public static final Logger aLog = Logger.getLogger(GoogleMapsRouteJSONParser.class);

    /**
     * The response body, or "" when the request fails.
     */
    public String getJSONFromUrl(String url) {
        StringBuilder json = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) json.append(line).append('\n');
            reader.close();
            conn.disconnect();
        } catch (Exception ex) {
            aLog.error(ex);
        }
        return json.toString();
    }
}
