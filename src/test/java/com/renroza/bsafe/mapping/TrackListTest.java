/*
 * Tests the My Trips list. Each test signs in on a fresh AppDriver and puts trip records on the
 * fake server before start. The first records a ride while the server refuses, then pulls to
 * refresh so the ride goes up and the seeded trip comes down, and opens each trip's map. The
 * second shows the trips as one flat list, then filters the day-grouped list and clears the
 * filter.
 */
package com.renroza.bsafe.mapping;

import com.google.android.gms.maps.GoogleMap;
import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.Honk.HonkMapView;
import com.renroza.bsafe.base.support.OEUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14 My Trips: trips by day, pull to refresh uploads (and fetches), a trip opens its map. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    AppDriver app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void tripsByDayUploadOnPullAndOpenTheirMaps() throws Exception {
        app = new AppDriver();
        OEUser user = app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        // One day in milliseconds: 24 * 3600 * 1000 = 86400000.
        long day = 24 * 3600 * 1000L;
        // at formats timestamps the way trips are stored on the server; header formats the list's
        // day headings.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), header = new SimpleDateFormat("dd MMM yyyy");
        String yesterday = at.format(new Date(System.currentTimeMillis() - day));
        app.erp.put("fms.user.track", new JSONObject().put("name", "honk trip").put("user_id", user.getUser_id())
                .put("trip_type", "honk").put("honk_count", 5).put("vehicle_no", "KA 01 AB 1234")
                .put("start_date", yesterday).put("end_date", yesterday).put("trip_distance", 3.2).put("trip_duration", 600));
        app.start();
        app.erp.refuse(true); // a ride made while the server is out of reach stays on the device
        app.click("img_estimate");
        // One fix comes before the start and two during the ride, each 0.005 degrees of latitude
        // north of the last.
        app.gps(12.9716, 77.5946);
        app.click("START TRIP");
        app.click("Yes");
        app.gps(12.9766, 77.5946);
        app.gps(12.9816, 77.5946);
        app.click("END TRIP");
        app.click("Yes");
        app.click("No");
        app.erp.refuse(false);

        app.drawer("My Trips");
        assertTrue(app.fragment() instanceof TrackList);
        String today = header.format(new Date()) + ": Today";
        app.waitForText(today);
        // The ride is already listed under today, yet no track logs are on the server before the
        // pull.
        assertEquals(0, app.erp.records("fms.user.track.log").size());
        app.pull();
        app.waitForText("Sync Finished");
        // After the pull the server holds two trips, the seeded one and the uploaded ride, and two
        // track logs.
        assertEquals(2, app.erp.records("fms.user.track").size());
        assertEquals(2, app.erp.records("fms.user.track.log").size());
        // The seeded trip, dated one day back, is listed under its own Yesterday heading only
        // after the pull.
        app.waitForText(header.format(new Date(System.currentTimeMillis() - day)) + ": Yesterday");

        app.click(today);
        app.click("Fare : 25"); // as the server sent it back
        assertTrue(app.fragment() instanceof TrackmapView);
        GoogleMap map = app.map();
        // Start and End are the first two markers, and the first polyline holds 2 points.
        assertEquals("Start", map.getMarkers().get(0).getTitle());
        assertEquals("End", map.getMarkers().get(1).getTitle());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        app.activity.onBackPressed(); // back to the list
        AppDriver.idle(500);
        app.click(header.format(new Date(System.currentTimeMillis() - day)) + ": Yesterday");
        app.click("Honks : 5");
        assertTrue(app.fragment() instanceof HonkMapView);
        // The seeded 3.2 km shows as 3.20Km and its 600 seconds as 00:10:00.
        assertTrue(app.texts().toString(), app.shows("HONKS  |  DISTANCE 3.20Km  |  DURATION 00:10:00"));
    }

    @Test
    public void flatTripListRefreshesAndTripFilterClears() throws Exception {
        app = new AppDriver();
        OEUser user = app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        long day = 24 * 3600 * 1000L;
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        app.erp.put("fms.user.track", new JSONObject().put("name", "honk trip").put("user_id", user.getUser_id())
                .put("trip_type", "honk").put("honk_count", 5).put("vehicle_no", "KA 01 AB 1234")
                .put("start_date", at.format(new Date(System.currentTimeMillis() - day))).put("trip_distance", 3.2));
        app.erp.put("fms.user.track", new JSONObject().put("name", "ride").put("user_id", user.getUser_id())
                .put("start_date", at.format(new Date())).put("trip_distance", 2.0));
        app.start();
        TrackList flat = new TrackList();
        flat._AllowGrouping = false; // one plain list, though trips are grouped by day
        // The flat instance is shown directly through startMainFragment rather than from the
        // drawer.
        app.activity.startMainFragment(flat, false);
        AppDriver.idle(500);
        app.pull();
        app.waitForText("Sync Finished");
        // Both seeded trips appear as two rows of one list.
        assertEquals(2, ((ListView) app.view("list")).getCount());

        app.drawer("My Trips");
        TrackList trips = (TrackList) app.fragment();
        // Grouped by day, trips from yesterday and today make two groups.
        assertEquals(2, trips.expandableListAdapter.getGroupCount());
        Hashtable<String, Object> longer = new Hashtable<String, Object>();
        longer.put("trip_distance", "3.2");
        // Filtering on trip_distance "3.2" leaves one group; a null filter brings both back.
        trips.expandableListAdapter.getOEFilter().performFiltering(longer);
        assertEquals(1, trips.expandableListAdapter.getGroupCount());
        trips.expandableListAdapter.getOEFilter().performFiltering(null);
        assertEquals(2, trips.expandableListAdapter.getGroupCount());
    }
}
