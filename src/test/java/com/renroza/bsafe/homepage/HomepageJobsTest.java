/*
 * Runs the panic flow and a series of screens opened directly, each test starting from a signed-in
 * user on the running app with a GPS fix at a set spot. Panic answers, ratings, bus and ride
 * feedback, a suggestion and the update download are checked. The checks use the records the
 * server receives and the texts and intents the app shows.
 */
package com.renroza.bsafe.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.RatingBar;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.submitratings.SubmitRatingsPage;
import com.renroza.bsafe.upgrade.SoftwareUpdateService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 (panic) and J18 (the screens a caller opens). */
@RunWith(RobolectricTestRunner.class)
public class HomepageJobsTest {
    AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        // This fix gives the coordinates the threat record below must carry.
        app.gps(12.9716, 77.5946);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Tile, Yes: a threat with the location on the server and its row kept; drawer SOS Button, No: a call to 100;
     * Yes with the server down says so; Yes, then the page left before the answer.
     */
    @Test
    public void panic() throws Exception {
        app.click("img_panic");
        app.click("btn_panic_button");
        app.click("Yes");
        app.waitForText("Panic Raised! Help will arrive soon ...");
        // Yes sends a threat with the current fix, and the local row takes the server's id.
        JSONObject threat = app.record("fms.feedback", "type=threat", "latitude=12.9716", "longitude=77.5946");
        assertEquals(threat.getInt("id"), new FMSFeedbackDB(app.activity).select().get(0).getInt("id"));
        app.drawer("SOS Button");
        assertTrue(app.fragment() instanceof PanicHomepage);
        app.click("btn_panic_button");
        app.click("No");
        // No starts an ACTION_CALL intent for tel:100 instead of sending anything.
        Intent call = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:100", call.getAction() + " " + call.getDataString());
        shadowOf(app.activity.getApplication()).checkActivities(true); // a device with no phone app
        app.click("btn_panic_button");
        app.click("No");
        // When no activity can take the call, the page shows a message rather than failing.
        app.waitForText("Unable to place the call");
        // Only the first Yes reached the server; the two No answers sent nothing.
        assertEquals(1, app.erp.records("fms.feedback").size());

        app.erp.refuse(true);
        app.click("btn_panic_button");
        app.click("Yes");
        // A refused threat is reported on the page, with the number to call.
        app.waitForText("Panic could not be raised! Call 100");
        app.erp.refuse(false);
        synchronized (app.erp) { // the server answers once the page has been left
            app.click("btn_panic_button");
            app.click("Yes");
            app.drawer("FAQ");
        }
        // Holding the lock on app.erp keeps the server from answering until the FAQ page is open.
        // The message still appears afterwards and the threat is stored, giving two records, since
        // the refused one never arrived.
        app.waitForText("Panic Raised! Help will arrive soon ...");
        assertEquals(2, app.erp.records("fms.feedback").size());
    }

    /** Ratings: the camera answers without a picture, the gallery a picture whose file is not on the device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratingsPhotosThatCannotBeRead() throws Exception {
        // open shows the named screen directly, without going through the tiles or the drawer.
        app.open("homepage.RatingsHomepage");
        app.click("camera3");
        app.unreadablePhoto();
        app.click("upload3");
        app.unreadablePhoto();
        assertTrue(app.fragment() instanceof RatingsHomepage);
    }

    void registration(String number) throws Exception {
        app.type("vehicle_no_state", "KA");
        app.type("vehicle_no_district", "03");
        app.type("vehicle_no_series", "EF");
        app.type("vehicle_no_number", number);
    }

    /**
     * Setting the stars fires the bar's listener, and the 300 ms idle lets the page act on it
     * before the next step.
     */
    void stars(float stars) throws Exception {
        ((RatingBar) app.view("feedback_star_rating")).setRating(stars);
        AppDriver.idle(300);
    }

    /** Ratings (invalid number; the result screens; failure kept unsynced), bus (Done with only the number is refused), rate-this-ride, suggestion, three that show. */
    @Test
    public void screensOpenedByACaller() throws Exception {
        app.open("homepage.RatingsHomepage");
        // Rating before any registration is entered triggers the Invalid Registration check.
        stars(2);
        app.waitForText("Invalid Registration");
        app.click("Ok");
        registration("7");
        // cab_flipimage picks cab, the vehicle type the record below must show.
        app.click("cab_flipimage");
        stars(4);
        app.type("dialog_rating_comment", "Clean cab");
        app.click("submit_rate_dialog_button");
        app.waitForText("Your rating has been submitted.");
        app.record("fms.feedback", "type=rating", "vehicle_type=cab", "rating=4", "comments=Clean cab");

        // the sending screen left before its answer, then come back to: the rating goes once
        Bundle args = new Bundle();
        args.putString("vehicle_type", "cab");
        args.putString("vehicle_no", "KA-03-EF-11");
        args.putInt("rating", 3);
        // The rating screen starts sending, is covered by an empty fragment, and returns when the
        // back stack is popped. The 1500 ms idle gives a second send time to happen, yet exactly
        // one record for KA-03-EF-11 must exist.
        app.activity.startChildFragment(new SubmitRatingsPage(), args, true);
        app.activity.getSupportFragmentManager().executePendingTransactions();
        app.activity.startChildFragment(new Fragment(), null, true);
        app.activity.getSupportFragmentManager().executePendingTransactions();
        app.activity.getSupportFragmentManager().popBackStackImmediate();
        app.waitForText("Your rating has been submitted.");
        AppDriver.idle(1500);
        int sent = 0;
        for (JSONObject r : app.erp.records("fms.feedback")) if (r.optString("vehicle_no").equals("KA-03-EF-11")) sent++;
        assertEquals(1, sent);

        app.open("homepage.RatingsHomepage");
        registration("8");
        app.erp.refuse(true);
        stars(1);
        app.click("submit_rate_dialog_button");
        app.waitForText("Your rating could not be submitted.");
        app.click("Send later");
        app.waitForText("Asha Rao!");
        app.erp.refuse(false);
        // With Send later the rating stays on the device, with the UN_SYNCED ordinal as its
        // sync_status.
        assertEquals(OEDatabase.SYNC_STATUS.UN_SYNCED.ordinal(),
                new FMSFeedbackDB(app.activity).select("vehicle_no = ?", new String[]{"KA-03-EF-8"}).get(0).getInt("sync_status"));

        app.open("homepage.BusHomepage");
        app.type("vehicle_no_number", "9");
        ((TextView) app.view("vehicle_no_number")).onEditorAction(EditorInfo.IME_ACTION_DONE); // only the number, Done
        app.waitForText("Invalid Registration");
        app.click("Ok");
        registration("9");
        app.click("btn_bus_next");
        app.click("btn_submit_feedback");
        app.waitForText("Your feedback has been submitted.");
        app.record("fms.feedback", "vehicle_type=bus", "vehicle_no=KA-03-EF-9", "feedback=Meter");

        // open passes key=value strings as the screen's arguments, here the vehicle being rated.
        app.open("feedback.FeedbackStartPage", "vehicle_type=rickshaw", "vehicle_no=KA-03-EF-10");
        stars(5);
        app.click("btn_submit_feedbackhomepage");
        app.waitForText("Your feedback has been submitted.");
        // Five stars on this screen are sent as type complement with feedback Excellent.
        app.record("fms.feedback", "vehicle_no=KA-03-EF-10", "type=complement", "feedback=Excellent", "rating=5");

        app.open("suggesion.SubmitSuggestion", "suggestion=Show the fare chart");
        // Submitting the suggestion ends back on HomePage, within at most 20000 ms.
        AppDriver.waitFor(() -> app.fragment() instanceof HomePage, 20000);
        app.record("fms.suggestion", "suggestion=Show the fare chart");

        app.open("account.AccountsDetail");
        app.waitForText("Asha Rao\nasha@example.com");
        app.open("login.LoginVerifyLocation");
        app.waitForText("Your location");
        app.open("login.SplashScreen");
        app.waitForText("bSafe");

        new SoftwareUpdateService(app.activity).execute(); // the server's package, handed to the installer
        Intent[] install = new Intent[1];
        // The intent is kept in a one-element array because the lambda can only capture
        // effectively final locals, and the wait ends at the first started activity typed as an
        // Android package.
        AppDriver.waitFor(() -> (install[0] = shadowOf(app.activity).getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(install[0].getType()), 20000);
        File apk = new File(install[0].getData().getPath());
        assertEquals(app.activity.getFilesDir(), apk.getParentFile()); // where no other app can replace it
        // The file's length equals the size of the package the server sends.
        assertEquals(22, apk.length());
    }
}
