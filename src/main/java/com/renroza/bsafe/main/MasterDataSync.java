/*
 * Pulls master data from the server behind a progress dialog whose text each step replaces through
 * publishProgress. In order, it registers the master tables, fetches the current user's record
 * only when the local users table is empty, then syncs application data, police stations and FAQs.
 * Any exception skips the remaining steps and returns a fixed error text, which onPostExecute
 * shows as a toast; success returns null and shows nothing.
 */
package com.renroza.bsafe.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.faq.FaqDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.policestation.PoliceStationDB;

import openerp.OEDomain;

public class MasterDataSync extends AsyncTask<String, String, String> {
	Context context;
	ProgressDialog pd;
	AppScope scope;

	public MasterDataSync(Context mcontext) {
		context = mcontext;
	}

	public static void registerMasterTables(Context context) {
		// register master tables
		new ResUsersDB(context).getLastUpdatedTime();
		new PoliceStationDB(context).getLastUpdatedTime();
		new ApplicationDB(context).getLastUpdatedTime();
		new FMSFeedbackDB(context).getLastUpdatedTime();
		new FaqDB(context).getLastUpdatedTime();

	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setTitle("Master Data Sync");
		pd.setMessage(" Master data sync starting . . . ");
		pd.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		pd.setMessage(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... arg0) {
		scope = new AppScope(context);
		try {
			registerMasterTables(context);
			new OEDomain();
			if (new ResUsersDB(context).select().size() < 1) {
				publishProgress("Fetching User data . . .");

				ResUsersDB usersDB = new ResUsersDB(context);
				OEDomain userdomain = new OEDomain();
				// The domain limits the request to the logged-in user's id.
				userdomain.add("id", "=", OEUser.current(context).getUser_id());

				usersDB.getOEInstance().syncWithServer(userdomain);

			}

			publishProgress("Fetching Application Data . . .");
			ApplicationDB.PerformSyncData(context);

			publishProgress("Fetching Police Stations . . .");
			PoliceStationDB policeStationDB = new PoliceStationDB(context);
			OEDomain oePolice=new OEDomain();
			// Only records flagged is_police_station are requested.
			oePolice.add("is_police_station", "=",true);
			policeStationDB.getOEInstance().syncWithServer(oePolice);

			FaqDB faqDB = new FaqDB(context);
			// With no domain, all FAQ records are requested.
			faqDB.getOEInstance().syncWithServer();


		} catch (Exception ex) {
			// The exception detail goes only to the log; the user sees the generic message.
			MainActivity.aLog.error("MasterSync()->" + ex.getMessage());
			return "Error syncronizing Master data with server!";
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		if (result != null) Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		super.onPostExecute(result);
	}
}
