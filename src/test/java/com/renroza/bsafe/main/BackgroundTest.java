/*
 * Checks the background work a signed-in launch starts: the foreground service, its repeating
 * alarm, and what successive alarm ticks trigger. Each test signs a user in on a fresh AppDriver
 * and starts the app. runStartedServices runs the services the app asked for, alarmTicks steps the
 * alarm, and runRequestedSyncs runs the syncs requested since, returning their authorities in
 * order. The last test requests each sync straight from the activity, once with the server
 * answering and once refusing, and checks the toast each adapter shows.
 */
package com.renroza.bsafe.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.fms.FMSFeedbackProvider;
import com.renroza.bsafe.logging.ErrorLogDB;
import com.renroza.bsafe.logging.ErrorLogProvider;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.util.OEDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.renroza.bsafe.main.MainActivity.aLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 (foreground service and its alarm) and J20 (what each alarm tick does). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    AppDriver app;
    /**
     * The Robolectric application, used for system services, preferences and the local databases.
     */
    Application context = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void loginStartsForegroundServiceWithMinuteAlarm() throws Exception {
        Service service = null;
        // The last started service that is a SalesDiaryService is kept; if none was started,
        // service stays null and shadowOf fails.
        for (Service started : app.runStartedServices()) if (started instanceof SalesDiaryService) service = started;
        Notification shown = shadowOf(service).getLastForegroundNotification(); // started with STARTFOREGROUND_ACTION
        assertEquals("bSafe Service", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Logged In", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The interval is in milliseconds: 60 * 1000 = 60000, one minute.
        assertEquals(60 * 1000, alarm.interval);
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DataSyncAlarmReceiver.class.getName(), tick.getComponent().getClassName());

        // Android restarts the sticky service with no intent in a new process, then stops it
        ServiceController<SalesDiaryService> restarted = Robolectric.buildService(SalesDiaryService.class).create();
        // A null intent with start id 1 stands for the restart; destroying the service afterwards
        // must leave no alarm scheduled.
        restarted.get().onStartCommand(null, 0, 1);
        restarted.destroy();
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void alarmTicksUploadLogsResyncOldMasterDataAndLogOut() throws Exception {
        app.runStartedServices();
        // Marking the user table as last updated three days back (3 * 86400000 ms) makes it old
        // enough to be resynced on the 30th tick.
        new ResUsersDB(context).setLastUpdatedTime(OEDate.getDateFromMilis(System.currentTimeMillis() - 3 * 86400000L));
        JSONObject user = app.erp.records("res.users").get(0), application = app.erp.records("device.application").get(0);
        // The server records change after the first sync, so the new name and version appearing
        // locally show that the resync pulled them.
        user.put("name", "Asha R. Rao");
        application.put("version_name", "1.1");
        // Setting the stored logout hour to 0 makes the logout check see it as reached.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("logout_time", "0").commit();

        app.alarmTicks(1);
        // The first tick requests only the error-log sync.
        assertEquals(Arrays.asList(ErrorLogProvider.AUTHORITY), app.runRequestedSyncs());
        app.waitForText("Log Sync Successful");

        app.alarmTicks(29); // the master tables are looked at every 30th tick
        // After 1 + 29 = 30 ticks, the master-data sync is requested as well, after the log sync.
        assertEquals(Arrays.asList(ErrorLogProvider.AUTHORITY, MasterDataProvider.AUTHORITY), app.runRequestedSyncs());
        app.waitForText("Master Data Sync Complete");
        assertEquals("Asha R. Rao", new ResUsersDB(context).select(user.getInt("id")).getString("name"));
        OEDataRow appRow = new ApplicationDB(context).select(application.getInt("id"));
        assertEquals("1.1", appRow.getString("version_name"));
        assertFalse(app.activity.isFinishing());

        app.alarmTicks(1); // from the logout hour on, the next tick logs out
        AppDriver.waitFor(() -> app.activity.isFinishing(), 20000);
        assertNull(OEUser.current(context));
        // The logout notice is posted with notification id 1.
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("User : Asha Rao logged out", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachSyncAdapterReportsOnTheOpenScreen() throws Exception {
        // A feedback record for the signed-in user's partner gives the feedback sync something to
        // download.
        app.erp.put("fms.feedback", new JSONObject().put("partner_id", OEUser.current(context).getPartner_id())
                .put("vehicle_no", "KA01AB1234").put("type", "complaint").put("state", "new"));
        List<String> authorities = Arrays.asList(ErrorLogProvider.AUTHORITY, MasterDataProvider.AUTHORITY, FMSFeedbackProvider.AUTHORITY);
        for (String authority : authorities) app.activity.requestSync(authority, false);
        // The syncs run in the order they were requested.
        assertEquals(authorities, app.runRequestedSyncs());
        for (String shown : new String[]{"Log Sync Successful", "Master Data Sync Complete", "Feedback sync Successful"})
            assertTrue(shown, ShadowToast.showedToast(shown));
        assertEquals("KA01AB1234", new FMSFeedbackDB(context).select().get(0).getString("vehicle_no"));

        // With the server refusing, each adapter must show its failure toast instead.
        app.erp.refuse(true);
        aLog.error("Made-up failure"); // an error row to upload
        for (String authority : authorities) app.activity.requestSync(authority, false);
        assertEquals(authorities, app.runRequestedSyncs());
        for (String shown : new String[]{"Log Sync Failed", "Error syncronizing Master data with server!", "Feedback Sync Failed"})
            assertTrue(shown, ShadowToast.showedToast(shown));
        // The error row written while the server refused is still marked "1" after the failed
        // upload.
        OEDataRow kept = new ErrorLogDB(context).select("description = ?", new String[]{"Made-up failure"}).get(0);
        assertEquals("1", kept.getString("sync_status")); // still to upload
    }
}
