/*
 * Follows the error log from end to end. ERROR-level messages from MainActivity.aLog become local
 * ErrorLogDB rows tied to the server's device id, and the alarm-triggered sync uploads them to
 * device.errorlog. A row created as already synced and backdated eight days must be gone after
 * that sync.
 */
package com.renroza.bsafe.logging;

import android.app.Application;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OEDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J21: logged errors go to the local error log and reach the server's device.errorlog on the alarm's sync. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {
    AppDriver app;
    Application context = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void loggedErrorsAreUploadedAndOldRowsRemoved() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        // the start's device check (AsyncAuthentication) is over when it has stored the user
        AppDriver.waitFor(() -> context.getSharedPreferences("com.renroza.bsafe", 0).contains("loggedinuser"), 20000);
        // The device record exists once the start's device check has finished, which the wait
        // above ensures.
        int device = app.erp.records("tracking.device").get(0).getInt("id");
        ErrorLogDB log = new ErrorLogDB(context);
        OEValues old = new OEValues();
        old.put("device_id", device);
        old.put("description", "Sent last week");
        // Created as SYNCED so the upload passes it over, then its create_time is set 8 × 86400000
        // ms, eight days, in the past.
        int oldId = (int) log.create(old, OEDatabase.SYNC_STATUS.SYNCED);
        old.put("create_time", OEDate.getDateFromMilis(System.currentTimeMillis() - 8 * 86400000L));
        log.update(old, "id = ?", new String[]{"" + oldId}, OEDatabase.SYNC_STATUS.SYNCED);

        MainActivity.aLog.info("Only a note");
        MainActivity.aLog.error("Made-up failure");
        List<OEDataRow> rows = log.select("description in (?, ?)", new String[]{"Only a note", "Made-up failure"});
        assertEquals(1, rows.size()); // the default log level is ERROR
        OEDataRow row = rows.get(0);
        assertEquals("Made-up failure", row.getString("description"));
        assertEquals(device, row.getInt("device_id"));

        // Order: the started services run, one alarm tick fires, then the syncs requested so far
        // are run.
        app.runStartedServices();
        app.alarmTicks(1);
        app.runRequestedSyncs();
        app.waitForText("Log Sync Successful");
        List<JSONObject> sent = app.erp.records("device.errorlog");
        // The list itself is the failure message, so a wrong count shows what was sent.
        assertEquals("" + sent, 1, sent.size());
        assertEquals("Made-up failure", sent.get(0).getString("description"));
        assertEquals(device, sent.get(0).getInt("device_id"));
        assertEquals(row.getString("created_date"), sent.get(0).getString("created_date"));
        // The sync removed the backdated row, and the info message never made a row at all.
        assertNull(log.select(oldId));
        assertEquals("0", log.select(sent.get(0).getInt("id")).getString("sync_status"));
    }
}
