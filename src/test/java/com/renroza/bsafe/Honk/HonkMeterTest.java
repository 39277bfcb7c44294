/*
 * Drives the app through AppDriver under Robolectric to check the honk flow end to end. It covers
 * registration checks, horn taps and an undo around the trip's upload, and ending the trip onto
 * HonkMapView with its header, markers and route. It also covers sharing that map as an image,
 * including with no storage and before the map exists. A second test leaves one trip through the
 * drawer and cancels another with back, collecting uncaught exceptions. Each test assigns the
 * shared app field first, since the @After method calls app.stop() unconditionally.
 */
package com.renroza.bsafe.Honk;

import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.R;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.homepage.HonkHomepage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 Honk meter: registration, horn counter with undo, end trip, the trip's map and its shared image. */
@RunWith(RobolectricTestRunner.class)
public class HonkMeterTest {
    AppDriver app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void honksAreCountedAndShownOnTheTripMap() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        // This fix arrives before any trip exists; only the fixes at 67 and 70 fall inside the
        // trip.
        app.gps(12.9716, 77.5946);
        app.click("img_honking");
        app.click("btn_rickshaw_next"); // nothing typed
        app.waitForText("Invalid Registration");
        app.click("Ok");
        app.type("vehicle_no_state", "K");
        app.type("vehicle_no_district", "01");
        app.type("vehicle_no_series", "ab");
        app.type("vehicle_no_number", "1234");
        app.click("btn_rickshaw_next"); // a one-letter state
        app.waitForText("Invalid Registration");
        app.click("Ok");
        app.type("vehicle_no_state", "");
        ((TextView) app.view("vehicle_no_number")).onEditorAction(EditorInfo.IME_ACTION_DONE); // no state, Done
        app.waitForText("Invalid Registration");
        app.click("Ok");
        app.type("vehicle_no_state", "KA");
        app.click("btn_rickshaw_next");
        // Reaching HonkHomepage means all four parts passed, with the series "ab" accepted in
        // lowercase.
        assertTrue(app.fragment() instanceof HonkHomepage);

        app.click("btn_horn");
        app.click("btn_horn"); // two horns stored under the trip's local id, before its upload
        app.gps(12.9766, 77.5946); // the first fix uploads the trip: it gets its server id
        app.click("btn_horn");
        app.click("btn_undo");
        app.gps(12.9816, 77.5946);
        app.click("btn_endtrip");
        app.click("Yes");
        // The header shows the series uppercased and today's date in MMM dd, yyyy form, so the
        // expected text is rebuilt from the clock.
        app.waitForText("VEHICLE NO. - KA 01 AB 1234 on " + new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
        assertTrue(app.fragment() instanceof HonkMapView);
        // Three horns minus one undo leaves 2.
        assertTrue(app.shows("2"));
        // The fixes differ only in latitude, 12.9716 to 12.9816, a 0.01° span; at about 111 km per
        // degree that is the 1.11Km shown.
        assertTrue(app.texts().toString(), app.texts().toString().contains("HONKS  |  DISTANCE 1.11Km  |  DURATION 00:00:"));
        GoogleMap map = app.map();
        assertEquals(2, map.getMarkers().size()); // one per horn left after the undo
        // Two route points, one for each fix sent while the trip ran.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        app.click("share");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "test.png").length() > 0);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The storage root itself is removed, so the second share's image write has nowhere to go.
        deleteAll(Environment.getExternalStorageDirectory()); // the storage unmounted: nothing can be saved
        app.click("share");
        app.waitForText("Image could not be saved");

        HonkMapView again = new HonkMapView(); // the trip opened anew, share tapped before its map has arrived
        app.activity.startChildFragment(again, app.fragment().getArguments(), false);
        app.activity.getSupportFragmentManager().executePendingTransactions();
        // No assertion follows: the test passes as long as this tap does not throw.
        again.getView().findViewById(R.id.share).performClick();
    }

    public static void deleteAll(File f) {
        // Children are removed first because File.delete does not remove a directory that still
        // has entries.
        if (f.isDirectory()) for (File in : f.listFiles()) deleteAll(in);
        f.delete();
    }

    /** A trip left through the drawer (its clock stops), then a trip cancelled with back: the home page stays. */
    @Test
    public void tripsLeftOrCancelled() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.gps(12.9716, 77.5946);
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler(); // the app's
        // Exceptions thrown on other threads, such as a trip clock still ticking after its screen
        // is gone, land in this list instead of the app's handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int trip = 0; trip < 2; trip++) {
                app.click("img_honking");
                app.type("vehicle_no_state", "KA");
                app.type("vehicle_no_district", "01");
                app.type("vehicle_no_series", "AB");
                app.type("vehicle_no_number", "1234");
                app.click("btn_rickshaw_next");
                assertTrue(app.fragment() instanceof HonkHomepage);
                // Only the first trip leaves through the drawer; the second stays open to be
                // cancelled with back.
                if (trip == 0) app.drawer("Home");
            }
            AppDriver.idle(1500);
            // Comparing the printed list puts any collected crash into the failure message.
            assertEquals("[]", crashes.toString());
            app.activity.onBackPressed();
            app.click("Yes");
            AppDriver.idle(1500);
            assertTrue(app.fragment() instanceof HomePage);
        } finally {
            // Restores the previous handler so later tests see the app's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
