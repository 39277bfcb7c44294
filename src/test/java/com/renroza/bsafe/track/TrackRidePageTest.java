/*
 * Robolectric tests of the ride estimate page, driven through AppDriver with simulated GPS fixes
 * and a fake server read back with app.erp.records. Before each test, signedIn signs in, opens the
 * page from the img_estimate tile and gives a first fix at 12.9716, 77.5946, and stop ends the app
 * afterwards. One test runs a whole trip and checks the distance and fare shown, the closing fare
 * prompt, the uploaded trip with its log rows, and that a later visit without a trip leaves them
 * alone. The other two check the route estimate to a picked destination, with and without a known
 * location.
 */
package com.renroza.bsafe.track;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.feedback.FbVehicleTypePage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 Track my ride and J12 route estimate, from the home page's tile. */
@RunWith(RobolectricTestRunner.class)
public class TrackRidePageTest {
    AppDriver app;

    @Before
    public void signedIn() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.click("img_estimate");
        // This fix comes before any trip starts, so it is the origin for the Forum Mall route and
        // is not logged as part of a trip.
        app.gps(12.9716, 77.5946);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void rideShowsDistanceAndFareThenOffersFeedbackAndIsUploaded() throws Exception {
        app.click("START TRIP");
        app.click("Yes");
        // each fix 0.005 degrees north: 0.556 km on the tracker's 6371 km sphere
        app.gps(12.9766, 77.5946);
        assertTrue(app.texts().toString(), app.shows("0.56 KM") && app.shows("RS 25.0")); // flat up to 1.9 km
        app.gps(12.9816, 77.5946);
        app.gps(12.9866, 77.5946);
        app.gps(12.9916, 77.5946);
        // 2.22 KM is four steps of 0.556 km each (4 × 0.556 = 2.224), shown to two places.
        assertTrue(app.texts().toString(), app.shows("2.22 KM") && app.shows("RS 28.91")); // then 13 Rs a km
        app.click("END TRIP");
        app.click("Yes");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected text is built the same way as the app's night rule (before 8 or after 21
        // the rounded fare times 1.5, tagged "(Night Fare)"), so the test passes at any hour.
        String fare = hour < 8 || hour > 21 ? TrackRidePage.round(28.91, 2) * 1.5 + "(Night Fare)" : "28.91";
        app.waitForText("Your Trip Fare is : Rs " + fare + " . Do you want to leave a feedback about this driver?");
        app.click("Yes");
        assertTrue(app.fragment() instanceof FbVehicleTypePage);

        // Waits up to 10000 for the upload, and only while there is exactly one trip that has an
        // end_date, so the checks below read a finished trip.
        AppDriver.waitFor(() -> app.erp.records("fms.user.track").size() == 1
                && app.erp.records("fms.user.track").get(0).has("end_date"), 10000);
        JSONObject trip = app.erp.records("fms.user.track").get(0);
        assertEquals("estimate", trip.getString("trip_type"));
        // The stored fare stays the day figure at any hour; the night multiplier only shows up in
        // the prompt text.
        assertEquals(28.91, trip.getDouble("trip_fare"), 0.001);
        assertTrue(trip.toString(), trip.getInt("trip_duration") > 0);
        List<JSONObject> logs = app.erp.records("fms.user.track.log");
        // Four rows, one for each fix given after START TRIP; the setup fix at 12.9716 came before
        // the trip and adds none.
        assertEquals(4, logs.size());
        for (JSONObject log : logs) assertEquals(trip.getInt("id"), log.getInt("track_id"));
        // the device's rows carry the server's ids too
        assertTrue(new FMSUserTrackDB(app.activity).select(trip.getInt("id")) != null);
        for (OEDataRow row : new FMSUserTrackLogDB(app.activity).select())
            assertEquals(trip.getInt("id"), row.getInt("track_id"));

        // a later visit, moving but with no trip started, then back: that trip stays as it was
        app.drawer("Home");
        app.click("img_estimate");
        app.gps(12.9966, 77.5946);
        app.activity.onBackPressed();
        // Lets the work queued by the back press run before the rows are read again.
        AppDriver.idle(500);
        assertEquals(28.91, new FMSUserTrackDB(app.activity).select(trip.getInt("id")).getDouble("trip_fare"), 0.001);
        // Still four: the fix at 12.9966, given with no trip started, added no log row.
        assertEquals(4, new FMSUserTrackLogDB(app.activity).select().size());
    }

    /** No fix yet (GPS on, none kept): a destination says so; a trip started so estimates from its first fix. */
    @Test
    public void withoutAFixTheEstimateWaitsForOne() throws Exception {
        app.activity.onBackPressed();
        LocationManager lm = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        // Both the system's last GPS location and the tracker's static copy are cleared, so the
        // reopened page has no fix from any source.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        BSafeLocationTracker._lastknownlocation = null;
        app.click("img_estimate");
        app.pick("destination_autocomplete", "forum", "Forum Mall");
        app.waitForText("Current location not available");
        app.click("START TRIP");
        app.click("Yes");
        // The first fix after the trip starts is what lets the same pick now produce a route.
        app.gps(12.9716, 77.5946);
        app.pick("destination_autocomplete", "forum", "Forum Mall");
        app.waitForText("4.5 KM");
    }

    @Test
    public void pickedDestinationShowsRouteDistanceTimeAndFare() throws Exception {
        app.pick("destination_autocomplete", "forum", "Forum Mall");
        // the straight route to Forum Mall (12.9345, 77.6112): 4.50 km, 14 mins at the stand-in's 20 km/h
        app.waitForText("4.5 KM");
        assertTrue(app.texts().toString(), app.shows("14 mins") && app.shows("58.5 Rs"));
        GoogleMap map = app.map();
        // The destination marker is the first one added to the map.
        assertEquals("Destination", map.getMarkers().get(0).getTitle());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(12.9716, 77.5946), route.get(0));
        assertEquals(new LatLng(12.9345, 77.6112), route.get(route.size() - 1));
    }
}
