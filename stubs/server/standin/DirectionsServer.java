/*
 * Stand-in for the maps directions web service that GoogleMapRoutFetch.makeURL addresses
 * (`?origin=LAT,LNG&destination=LAT,LNG&...`). It answers with one route from origin to
 * destination: a straight line, its great-circle distance in metres, a duration text at an
 * assumed city speed, and the encoded polyline of the two points, in the JSON shape
 * {"status", "routes": [{"legs": [{"distance", "duration"}], "overview_polyline": {"points"}}]}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class DirectionsServer {
    /** Average city driving speed assumed for the duration, km/h. */
    static final double SPEED_KMH = 20;
    private final HttpServer server;

    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The service's address, to which the app appends `?origin=..&destination=..`. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            double[] from = null, to = null;
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("origin")) from = point(URLDecoder.decode(kv[1], "UTF-8"));
                if (kv[0].equals("destination")) to = point(URLDecoder.decode(kv[1], "UTF-8"));
            }
            body = route(from, to).toString();
        } catch (Exception e) {
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static double[] point(String text) {
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static JSONObject route(double[] from, double[] to) throws Exception {
        long metres = Math.round(metres(from, to));
        long seconds = Math.round(metres / (SPEED_KMH * 1000 / 3600));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String duration = minutes >= 60 ? (minutes / 60) + " hour " + (minutes % 60) + " mins" : minutes + " mins";
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", metres).put("text", String.format("%.1f km", metres / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds).put("text", duration));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", encode(from, to)));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /** Great-circle (haversine) distance in metres, mean Earth radius 6371 km. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Encoded polyline of the points: per point the latitude and longitude deltas in 1e-5 degrees,
     * shifted left one bit (inverted when negative), in 5-bit chunks from the low end, each chunk
     * but the last or'ed with 0x20, plus 63.
     */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunks(out, lat - lastLat);
            chunks(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunks(StringBuilder out, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
