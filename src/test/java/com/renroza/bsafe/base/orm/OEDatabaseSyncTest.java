/*
 * Exercises the ORM and sync layer directly, with no screens, against the server run by AppDriver.
 * Each test starts with a user already signed in, and the driver is stopped after it. The tests
 * check both the local rows each database class selects and the records the server holds. They
 * also cover the sync times that SyncDB keeps, how server ids replace local ones on upload, and
 * that a refused or stopped server leaves no helper and no pulled rows.
 */
package com.renroza.bsafe.base.orm;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.SyncDB;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.faq.FaqDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.policestation.PoliceStationDB;
import com.renroza.bsafe.track.FMSUserTrackDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import openerp.OEDomain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The data layer against the stand-in OpenERP server: login and account, pull, upload, sync times, errors. */
@RunWith(RobolectricTestRunner.class)
public class OEDatabaseSyncTest {
    AppDriver app;
    /**
     * The Robolectric application context: every database class and OEUser.current below read the
     * same app state through it.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    OEUser user;

    @Before
    public void signIn() throws Exception {
        app = new AppDriver();
        user = app.signedIn("Asha Rao", "asha@example.com", "9876543210");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void loginKeepsUserAsAccountWrongPasswordGivesNull() throws Exception {
        JSONObject server = app.erp.records("res.users").get(1);
        OEUser current = OEUser.current(ctx);
        // The account read back from local storage carries the server's res.users id and partner
        // id, and the phone number given at sign-in is kept as the password.
        assertEquals(server.getInt("id"), current.getUser_id());
        assertEquals(server.getInt("partner_id"), current.getPartner_id());
        assertEquals("Asha Rao", current.getUsername());
        assertEquals("9876543210", current.getPassword());
        assertEquals(app.erp.url(), current.getHost());
        // A successful sign-in leaves a cached helper in MainActivity.mOEInstance, which the
        // database classes reuse.
        assertNotNull(MainActivity.mOEInstance);
        // OEHelper.login returns null, not an exception, both for a wrong password and for a login
        // the server does not know.
        assertNull(new OEHelper(ctx, false).login("asha@example.com", "1111111111", MainActivity.appslabdatabase, app.erp.url()));
        assertNull(new OEHelper(ctx, false).login("nobody@example.com", "9876543210", MainActivity.appslabdatabase, app.erp.url()));
    }

    @Test
    public void masterDataPulledByDomainAndSyncTimesRecorded() throws Exception {
        PoliceStationDB stations = new PoliceStationDB(ctx);
        PoliceStationDB.PerformSyncData(ctx);
        assertEquals(Arrays.asList("Cubbon Park Police Station", "Koramangala Police Station",
                "Indiranagar Police Station", "Jayanagar Police Station"), names(stations.select(), "name"));
        // select with an id fetches a single row by its server id, here the station with id 2.
        assertEquals(12.9766, stations.select(2).getDouble("latitude"), 1e-9);

        FaqDB faq = new FaqDB(ctx);
        OEDomain ride = new OEDomain();
        ride.add("question", "ilike", "RIDE");
        // The server matches question ilike RIDE without regard to case, so only FAQ record 2 is
        // pulled, not the whole table.
        faq.getOEInstance().syncWithServer(ride);
        assertEquals(Arrays.asList("2"), names(faq.select(), "id"));
        // a record changed on the server overwrites its local row
        app.erp.records("fms.faq").get(1).put("answer", "Use Complaint Rating.");
        // Syncing the same domain again updates row 2 in place: the count stays 1 and the new
        // answer shows.
        faq.getOEInstance().syncWithServer(ride);
        assertEquals(1, faq.select().size());
        assertEquals("Use Complaint Rating.", faq.select(2).getString("answer"));

        SyncDB sync = new SyncDB(ctx);
        // SyncDB keeps one row per table name, such as fms_faq or res_police, with its last sync
        // time and a master flag stored as the text true or false.
        OEDataRow faqRow = sync.select("name = ?", new String[]{"fms_faq"}).get(0);
        assertTrue(faqRow.getString("synctime"), faqRow.getString("synctime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("true", faqRow.getString("ismaster"));
        assertEquals("false", sync.select("name = ?", new String[]{"res_police"}).get(0).getString("ismaster"));
        assertEquals(faqRow.getString("synctime"), faq.getLastUpdatedTime());
        // The times are fixed-width yyyy-MM-dd HH:mm:ss strings, so comparing the text orders them
        // as times; for example, 10:05:00 sorts after 09:59:59 on the same day.
        assertTrue(sync.getMostRecentUpdatedTime().compareTo(faqRow.getString("synctime")) >= 0);
    }

    @Test
    public void rowsMadeOnDeviceUploadedTakeServerIds() throws Exception {
        FMSUserTrackDB trips = new FMSUserTrackDB(ctx);
        // CreateNew inserts a trip that exists only on the device, marked by a negative id, and
        // the feedback below refers to that id.
        int local = trips.CreateNew("track");
        assertTrue(local < 0);
        FMSFeedbackDB feedback = new FMSFeedbackDB(ctx);
        OEValues values = new OEValues();
        values.put("track_id", local);
        values.put("type", "complaint");
        values.put("feedback", "Rash driving");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        // A simulated GPS fix lets InsertCurrentLocationData copy latitude, longitude and provider
        // into the values.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TrackEventDB.InsertCurrentLocationData(values, ctx);
        feedback.create(values);

        // performSync returns true once the trip is uploaded, and get(0) below relies on the
        // server having had no trips before.
        assertTrue(trips.performSync(ctx));
        JSONObject trip = app.erp.records("fms.user.track").get(0);
        List<OEDataRow> rows = trips.select();
        assertEquals(1, rows.size());
        // The local row now carries the server id in place of the negative one, and is marked
        // SYNCED.
        assertEquals(trip.getInt("id"), rows.get(0).getInt("id"));
        assertEquals(OEDatabase.SYNC_STATUS.SYNCED.ordinal(), rows.get(0).getInt("sync_status"));
        assertEquals(rows.get(0).getString("name"), trip.getString("name"));
        assertEquals("track", trip.getString("trip_type"));
        assertEquals(user.getUser_id(), trip.getInt("user_id"));
        assertEquals(user.getUser_id(), rows.get(0).getInt("user_id")); // pulled back as [id, name]
        assertNotEquals("false", trips.getLastUpdatedTime());

        // the feedback now points at the server's trip and goes up with it
        feedback.performSync(ctx);
        JSONObject sent = app.erp.records("fms.feedback").get(0);
        // The server received its own trip id, so the local track_id was rewritten after the trip
        // sync.
        assertEquals(trip.getInt("id"), sent.getInt("track_id"));
        assertEquals("Rash driving", sent.getString("feedback"));
        assertEquals(12.9716, sent.getDouble("latitude"), 1e-9);
        assertEquals("gps", sent.getString("provider"));
        assertEquals(sent.getInt("id"), feedback.select().get(0).getInt("id"));
        // With everything uploaded, SelectForUpload returns null rather than an empty list.
        assertNull(feedback.SelectForUpload());
    }

    @Test
    public void serverDownNothingSyncedAndNoHelper() throws Exception {
        // refuse(true) makes the server turn connections away, so the pull stores nothing.
        app.erp.refuse(true);
        PoliceStationDB.PerformSyncData(ctx);
        assertTrue(new PoliceStationDB(ctx).select().isEmpty());
        MainActivity.mOEInstance = null; // a new start: the connection is made again
        // With no cached helper and the server refusing, getOEInstance cannot connect and returns
        // null.
        assertNull(new FaqDB(ctx).getOEInstance());
        app.erp.refuse(false);
        assertNotNull(new FaqDB(ctx).getOEInstance());
        app.erp.stop();
        MainActivity.mOEInstance = null;
        assertNull(new FaqDB(ctx).getOEInstance());
    }

    /**
     * Collects one column from each row, keeping row order, so the rows can be compared with a
     * plain list.
     */
    private static List<String> names(List<OEDataRow> rows, String column) {
        List<String> out = new ArrayList<String>();
        for (OEDataRow row : rows) out.add(row.getString(column));
        return out;
    }
}
