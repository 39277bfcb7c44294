/*
 * Sync service for feedback records. performSync runs PerformUpload, which first sends pending
 * local rows to the server. It then pulls the records whose partner_id equals the current user's
 * partner. The outcome is broadcast as a text extra named 'status'.
 */
package com.renroza.bsafe.fms;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.service.OEService;
import com.renroza.bsafe.base.support.OEUser;

import openerp.OEDomain;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class FMSFeedbackService extends OEService {

        public static final String TAG = FMSFeedbackService.class.getSimpleName();
        public static final Logger aLog = Logger.getLogger(TAG);

        /**
         * Perform Upload operation.
         */
        public static boolean PerformUpload(Context context) {
            if (aLog.isDebugEnabled()) {
                aLog.info(TAG + "performSyncData()");
            }
            try {
                FMSFeedbackDB avDB = new FMSFeedbackDB(context);
                OEHelper oe = avDB.getOEInstance();

                // Without an OEHelper nothing is sent and the method returns false.
                if (oe != null) {
                    // Uses the no-argument SelectForUpload rather than the track_id > 0 selection
                    // in FMSFeedbackDB.performSync.
                    JSONObject data = avDB.SelectForUpload();
                    oe.updateToServer(data);
                    OEDomain domain = new OEDomain();
                    // Limits the download to records of the current user's partner.
                    domain.add("partner_id", "=", OEUser.current(context).getPartner_id());
                    oe.syncWithServer(domain);
                    return true;
                }

            } catch (Exception ex) {
                aLog.error(ex);
            }
            // Reached on a null helper or after any exception, including one from the download
            // after a successful upload.
            return false;
        }

    @Override
    public Service getService() {
            return this;
        }

        @Override
        public void performSync(Context context, Account account, Bundle extras,
                         String authority, ContentProviderClient provider,
                         SyncResult syncResult)
        {
            boolean status = PerformUpload(context);
            Intent feedbackIntent = new Intent("com.renroza.bsafe.SYNC_FINISH");
            // Receivers get only this text, not the boolean.
            feedbackIntent.putExtra("status", status?"Feedback sync Successful":"Feedback Sync Failed");
            sendBroadcast(feedbackIntent);
        }


}
