/*
 * Runs one tick of background housekeeping each time the repeating alarm set by SalesDiaryService
 * fires. The static MasterCount counts ticks and is incremented in finally, even after an early
 * return or an error. With TRACK_SYNC_FREQ_COUNT at 1, every online tick checks location tracking
 * and requests an error-log sync, while a master-table staleness check runs when the count reaches
 * thirty. AllowLogOut starts false and turns true at the first master check, so logout timing is
 * checked only from then on.
 */
package com.renroza.bsafe.main;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renroza.bsafe.base.SyncDB;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.logging.ErrorLogProvider;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.util.ConnectivityHelper;
import com.renroza.bsafe.util.OEDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DataSyncAlarmReceiver extends BroadcastReceiver
{
    public static final Logger aLog = Logger.getLogger(DataSyncAlarmReceiver.class.getSimpleName());
    public static int MasterCount = 1;
    public static int TRACK_SYNC_FREQ_COUNT = 1;
    public static int BEAT_SYNC_FREQ_COUNT = 15;
    public static int MASTER_DATA_SYNC_FREQ_COUNT = 30;
    /**
     * 60 × 24 × 60 × 1000 = 86,400,000 ms, one day.
     */
    public static final long MASTER_DATA_SYNC_CHECK_TIME = 60 * 24 * 60 * 1000;
    public static boolean AllowLogOut = false;

     /**
      * Does nothing offline; the manual and expedited extras ask the sync manager to run this
      * authority's adapter at once instead of waiting for its schedule.
      */
     public static void requestSync(Context context, String AuthorityString){
        if (ConnectivityHelper.isConnected(context, false)) {
            Account account = DERPAccountManager.getAccount(context, OEUser.current(context).getAndroidName());
           /*
            * Try to submit record without waiting server-sync
            */
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, AuthorityString , settingsBundle);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            aLog.info("Data Sync Alaram Invoked ");
            // Runs before the connectivity check, so logout timing is checked offline too.
            if (MasterCount % TRACK_SYNC_FREQ_COUNT == 0 && AllowLogOut == true) {
                MainActivity.checkLogoutTime(context);
            }
            if (!ConnectivityHelper.isConnected(context, false)) {
                return;
            }

            /*
             * Sync Tracker Data and Log Files
             */
            if (MasterCount % TRACK_SYNC_FREQ_COUNT == 0) {

                /*
                 * Check location tracking
                 */
                    if (MainActivity._Tracker != null) {
                        MainActivity._Tracker.CheckLocationUpdateStatus();
                    } else {
                        aLog.error("track_sync: _Tracker was null, restarting tracking....");
                    }

                requestSync(context, ErrorLogProvider.AUTHORITY);
            }

            /*
             * Sync Master Data when a master table was last synced more than a day ago
             */
            if (MasterCount >= MASTER_DATA_SYNC_FREQ_COUNT) {
                // The reset to 1 is followed by the increment in finally, so the count becomes 2
                // and the next master check comes 29 ticks later.
                MasterCount = 1;
                AllowLogOut = true;
                List<OEDataRow> masterTables = (new SyncDB(context)).selectRaw("ismaster = 'true'");
                for (OEDataRow masterTable : masterTables) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  Date Synctime = df.parse(masterTable.getString("synctime"));
                    Date currentDate=df.parse(OEDate.getDate());
                    long diff = currentDate.getTime() - Synctime.getTime();
                    // Whole days by integer division: a table synced 23 hours ago gives 0 and is
                    // skipped, while one synced 25 hours ago gives 1 and triggers a request.
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    if ( diffDays >= 1) {
                        requestSync(context, MasterDataProvider.AUTHORITY);
                        // One request covers the whole master-data authority, so the loop stops at
                        // the first stale table; an unparsable synctime throws to the catch and
                        // ends the loop instead.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            aLog.error(ex);
        } finally {
            MasterCount++;
        }
    }
}
