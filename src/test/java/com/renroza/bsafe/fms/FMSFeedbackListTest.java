/*
 * Saves a complaint on the device with Send later while the server refuses it. The complaint is
 * then listed under My Feedbacks, uploaded with the Sync button, and shown with the state the
 * server later sets.
 */
package com.renroza.bsafe.fms;

import com.renroza.bsafe.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J15: a complaint kept by "Send later" is listed, uploaded by Sync; a state set on the server comes back. */
@RunWith(RobolectricTestRunner.class)
public class FMSFeedbackListTest {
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
     * Runs requested syncs until one for the feedback provider's authority has run, waiting at
     * most 10000 ms.
     */
    void sync() throws Exception {
        AppDriver.waitFor(() -> app.runRequestedSyncs().contains(FMSFeedbackProvider.AUTHORITY), 10000);
    }

    @Test
    public void sentLaterUploadedAndStateComesBack() throws Exception {
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.gps(12.9716, 77.5946);
        app.click("img_complaint_rating");
        app.type("vehicle_no_state", "KA");
        app.type("vehicle_no_district", "01");
        app.type("vehicle_no_series", "AB");
        app.type("vehicle_no_number", "1234");
        app.click("btn_rickshaw_next");
        app.erp.refuse(true);
        app.click("btn_submit_feedback");
        app.waitForText("Your feedback could not be submitted.");
        app.click("Send later");
        app.waitForText("Asha Rao!");
        app.erp.refuse(false);
        // A negative id shows the row was saved only on the device.
        assertTrue(new FMSFeedbackDB(app.activity).select().get(0).getInt("id") < 0);

        app.drawer("My Feedbacks");
        app.waitForText("KA-01-AB-1234");
        app.waitForText("ACTION: Pending!");
        app.fab("Sync");
        sync();
        JSONObject sent = app.record("fms.feedback", "vehicle_no=KA-01-AB-1234");
        // After the upload, the local row takes the server record's id.
        assertEquals(sent.getInt("id"), new FMSFeedbackDB(app.activity).select().get(0).getInt("id"));

        sent.put("state", "action_taken");
        // pull, with the sync after it, brings down the server's action_taken state, which the
        // list shows as ACTION: Taken!
        app.pull();
        sync();
        app.waitForText("ACTION: Taken!");
    }
}
