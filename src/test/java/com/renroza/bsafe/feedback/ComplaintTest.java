/*
 * Files complaints through the complaint pages, with an AppDriver created for each test and
 * stopped after it. One test feeds photos that cannot be read and checks the pages still move on.
 * The other checks the registration rule, uploads a rickshaw and a cab complaint with photos, and
 * retries a submit after the server refused it.
 */
package com.renroza.bsafe.feedback;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** J10: complaints on a rickshaw (gallery photo, a reason) and a cab (camera photo, free text, server down then back). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest {
    AppDriver app;

    @Before
    public void servers() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Sets the field on the given page view, since pages 0 and 1 use the same registration field
     * ids.
     */
    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * The state part is always KA, so district 01, series ab and number 1234 become KA-01-AB-1234
     * on the server, with the series in upper case.
     */
    void registration(View page, String district, String series, String number) {
        type(page, R.id.vehicle_no_state, "KA");
        type(page, R.id.vehicle_no_district, district);
        type(page, R.id.vehicle_no_series, series);
        type(page, R.id.vehicle_no_number, number);
    }

    /** Pictures that cannot be read leave the pages as they were: gallery cloud items, the camera with the storage unlisted. */
    @Test
    public void photosThatCannotBeRead() throws Exception {
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.click("img_complaint_rating");
        app.page(0);
        app.click("upload");
        // Each unreadable pick must leave the page where it was rather than fail.
        app.unreadablePhoto();
        app.page(1);
        app.click("upload1");
        app.unreadablePhoto();
        com.renroza.bsafe.Honk.HonkMeterTest.deleteAll(Environment.getExternalStorageDirectory()); // storage unmounted
        app.click("camera1");
        app.unreadablePhoto();
        registration(app.page(1), "02", "CD", "42");
        app.click("btn_taxi_next");
        assertTrue(app.fragment() instanceof FeedbackPage);
    }

    @Test
    public void complaintsOnRickshawAndCab() throws Exception {
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.gps(12.9716, 77.5946);
        app.click("img_complaint_rating");
        View rickshaw = app.page(0);
        // An empty number part fails the registration check, which shows an Invalid Registration
        // dialog and stays on the page.
        registration(rickshaw, "01", "ab", "");
        app.click("btn_rickshaw_next");
        app.waitForText("Invalid Registration");
        app.click("Ok");
        registration(rickshaw, "01", "ab", "1234");
        app.click("upload");
        app.photo();
        app.click("btn_rickshaw_next");
        assertTrue(app.fragment() instanceof FeedbackPage);
        app.page(0).findViewById(R.id.btn_submit_feedback).performClick();
        app.waitForText("Asha Rao!");
        // record finds the server's fms.feedback record matching every key=value pair, and its
        // datas field holds the uploaded photo, so its length shows a picture was sent.
        String photo = app.record("fms.feedback", "vehicle_no=KA-01-AB-1234", "vehicle_type=rickshaw", "feedback=Meter",
                "type=complaint", "latitude=12.9716").getString("datas");
        assertTrue(photo.length() > 100);

        app.click("btn_finish_feedback");
        app.click("img_complaint_rating");
        registration(app.page(1), "02", "CD", "42");
        app.click("camera1");
        app.photo();
        app.click("btn_taxi_next");
        // Page 5 takes the free-text description, sent with feedback Others.
        View other = app.page(5);
        type(other, R.id.other_feedback_description, "Driver was on the phone");
        app.erp.refuse(true);
        other.findViewById(R.id.btn_submit_feedback).performClick();
        // While the server refuses, the submit offers Try again, and after refuse(false) the retry
        // completes and the welcome text returns.
        app.waitForText("Your feedback could not be submitted.");
        app.erp.refuse(false);
        app.click("Try again");
        app.waitForText("Asha Rao!");
        photo = app.record("fms.feedback", "vehicle_no=KA-02-CD-42", "vehicle_type=cab", "feedback=Others",
                "comments=Driver was on the phone").getString("datas");
        assertTrue(photo.length() > 100);
    }
}
