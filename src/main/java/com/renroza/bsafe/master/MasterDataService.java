/*
 * Runs one master-data sync pass: users, then application data, then police stations. It always
 * ends by broadcasting "com.renroza.bsafe.SYNC_FINISH" with a status text.
 */
package com.renroza.bsafe.master;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.renroza.bsafe.base.service.OEService;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.policestation.PoliceStationDB;

public class MasterDataService extends OEService {
	
	@Override
	public Service getService() {
		return this;
	}

	@Override
	public void performSync(Context context, Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) 
	{
		String syncstatus = "Master Data Sync Complete";
		try {

			// Sync Master Data.
			ResUsersDB usersDB = new ResUsersDB(context);
			// Users sync first; if it throws, the later syncs are skipped and the error text
			// is sent.
			usersDB.getOEInstance().syncWithServer();
            ApplicationDB.PerformSyncData(context);
            // This call catches and logs its own exceptions, so a police-station failure still
            // reports the success status.
            PoliceStationDB.PerformSyncData(context);

		} catch (Exception e) {
			syncstatus = "Error syncronizing Master data with server!";
			aLog.error("performSync",e);
		}
		finally
		{

            // Sent from finally so receivers learn that the sync ended, on both success and
            // failure.
            Intent syncIntent = new Intent("com.renroza.bsafe.SYNC_FINISH");
            syncIntent.putExtra("status", syncstatus);
            sendBroadcast(syncIntent);
		}
	}
}
