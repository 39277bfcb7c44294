/*
 * Creates the database object for each master table (users, police stations, application,
 * feedback) and calls getLastUpdatedTime on it. The returned values are discarded, so only the
 * side effects of construction and that call matter.
 */
package com.renroza.bsafe.config;

import android.content.Context;

import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.policestation.PoliceStationDB;

public class SyncWizardValues {
	
	public static void registerMasterTables(Context context){
		ResUsersDB usrDB = new ResUsersDB(context);
		usrDB.getLastUpdatedTime();
		PoliceStationDB psDB = new PoliceStationDB(context);
		psDB.getLastUpdatedTime();
		ApplicationDB adb = new ApplicationDB(context);
		adb.getLastUpdatedTime();
		FMSFeedbackDB fdb = new FMSFeedbackDB(context);
		fdb.getLastUpdatedTime();
	}
}
