/*
 * A sync service that uploads stored log rows. performSync runs PerformUpload and then broadcasts
 * com.renroza.bsafe.SYNC_FINISH with a status text that tells success from failure.
 */
package com.renroza.bsafe.logging;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.service.OEService;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ErrorLogService extends OEService {
    public static final String TAG = ErrorLogService.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(TAG);

    /**
     * Returns true only when an OEHelper exists and both the upload and the cleanup finish without
     * throwing. A null helper or any exception gives false.
     */
    public static boolean PerformUpload(Context context) {
        if (aLog.isDebugEnabled()) {
            aLog.info(TAG+ "performSyncData()");
        }
        try {
            ErrorLogDB errorLogDB = new ErrorLogDB(context);
            OEHelper oe = errorLogDB.getOEInstance();
            if (oe != null) {
                // Selects rows with device_id above 0. Rows written while LogSqliteAppender still
                // had its default id of 0 are left out.
                JSONObject dataToSend = errorLogDB.SelectForUpload("device_id > ? ", new String[]{"0"});
                oe.updateToServer(dataToSend);
                // Runs only after updateToServer returns, so rows are not cleaned up after a
                // failed upload.
                errorLogDB.RemoveOldData(7);
                return true;
            }
        } catch (Exception e){
            aLog.error(e);
        }
        return false;
    }

    @Override
    public Service getService() {
        return this;
    }

    @Override
    public void performSync(Context context, Account account, Bundle extras, String authority,
                            ContentProviderClient provider, SyncResult syncResult) {
        boolean status = PerformUpload(context);
        Intent syncIntent = new Intent("com.renroza.bsafe.SYNC_FINISH");
        syncIntent.putExtra("status", status ? "Log Sync Successful" : "Log Sync Failed");
        sendBroadcast(syncIntent);
    }
}
