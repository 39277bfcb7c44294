/*
 * Checks on a background thread whether a login name exists as an ERP user, behind a full-screen
 * splash dialog that cannot be cancelled. onPreExecute shows the dialog, hides the keyboard,
 * records the login in userData and resolves the server URL. doInBackground clears the OpenERP
 * client shared through App, logs in as the administrator and runs a search_read on res.users
 * filtered by login. onPostExecute only dismisses the dialog, and the result is one of
 * "UserExists", "UserNotExists", a server error text, "Unknown", "Failure" or "Connection to
 * server failed".
 */
package com.renroza.bsafe.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.App;
import com.renroza.bsafe.main.MainActivity;

import openerp.OEDomain;
import openerp.OpenERP;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsernameCheckTask extends AsyncTask<Void, Void, String> {
	private Context context;
	public OEValues userData = null;
	private String userName;
	ProgressDialog pdialog;
	public AppScope scope;
	String DERPServerURL = "";

	public UsernameCheckTask(Context context, String uName) {
		this.context = context;
		this.userName = uName;
		userData = new OEValues();
	}

	protected void onPreExecute() {
		pdialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		pdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pdialog.setCancelable(false);
		pdialog.show();
		pdialog.setContentView(R.layout.splashscreen);
		// Hide Keyboard if it is visible
		HomePage.hideKeyboard(context);

		userData.put("login", userName);

		// When the configured URL contains this host, it is treated as a format template and the
		// database name fills its placeholder; any other URL is used unchanged.
		if (MainActivity.renrozaServerURL.contains("erp-host.example")) {
			DERPServerURL = String.format(MainActivity.renrozaServerURL, MainActivity.appslabdatabase);
		} else {
			DERPServerURL = MainActivity.renrozaServerURL;
		}
	}

	protected String doInBackground(Void... params) {
		new OEHelper(context, false);
		scope = new AppScope(context);
		((App) scope.context().getApplicationContext()).setOEInstance(null);
		try {
			openerp.OpenERP merpobj;
			merpobj = new OpenERP(DERPServerURL);

			merpobj.authenticate("admin", MainActivity.adminPassword, MainActivity.appslabdatabase);

			// Everything after authentication sits in this inner try, so only failures in creating
			// the client or logging in reach the outer "Connection to server failed" branch.
			try {

				OEDomain searchArgs = new OEDomain();
				searchArgs.add("login", "=", userName);
				String[] fields = { "login" };
				JSONObject mFields = new JSONObject();
				for (int i = 0; i < fields.length; i++) {
					// With the single "login" field, accumulate stores a plain string, giving
					// {"fields":"login"}; a second field would turn the value into an array.
					mFields.accumulate("fields", fields[i]);
				}
				JSONObject result = merpobj.search_read("res.users", mFields, searchArgs.get(), 0, 0, null, null);
				if (result.has("length")) {
					if (result.getString("length").equalsIgnoreCase("0")) {
						return "UserNotExists";
					} else {
						return "UserExists";
					}
				} else {
					if (result.has("error")) {
						JSONArray jArrayerror = result.getJSONArray("error");
						for (int i = 0; i < jArrayerror.length(); i++) {
							// Returns the first message found; an error whose data array is empty
							// is skipped in favour of the next error, and "Unknown" follows if
							// none has data.
							JSONArray jarraydata = jArrayerror.getJSONObject(i).getJSONArray("data");
							for (int j = 0; j < jarraydata.length(); j++) {
								JSONObject objError = jarraydata.getJSONObject(j);
								String message = objError.getJSONObject("message").getString("text");
								return message;
							}
						}
					}
					return "Unknown";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return "Failure";
			}
		} catch (Exception e) {
			return "Connection to server failed";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}

}
