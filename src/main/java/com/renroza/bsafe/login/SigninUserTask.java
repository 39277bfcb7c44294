/*
 * Background sign-in that takes name, email and phone from a Bundle, authenticates to the ERP
 * server as admin, then logs the user in by email and mobile. onPreExecute shows a full-screen,
 * non-cancellable splash dialog and resolves the server URL from the static fields in
 * MainActivity. doInBackground turns every outcome into one of four status strings. onPostExecute
 * turns "success" into a new Android account and a restart of the main activity's init, turns the
 * other three into failure alerts, and dismisses the dialog at the end.
 */
package com.renroza.bsafe.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.homepage.ServerStatusCheck;
import com.renroza.bsafe.main.App;
import com.renroza.bsafe.main.MainActivity;

import openerp.OpenERP;

import org.apache.log4j.Logger;

public class SigninUserTask extends AsyncTask<Void, Void, String> {
    public static final Logger aLog = Logger.getLogger(Login.class);
    public AppScope scope;
    public OEValues registrationData = null;
    OEUser userData = null;
    String DERPServerURL = "";
    ProgressDialog pdialog;
    Bundle bundle;
    private Context context;
    private String userName;
    private String userEmail;
    private String userMobile;

    /**
     * The bundle must not be null. A missing "name", "email" or "phone" key leaves that field
     * null.
     */
    public SigninUserTask(Context context, Bundle bundle) {
        this.context = context;
        this.userName = bundle.getString("name");
        this.userEmail = bundle.getString("email");
        this.userMobile = bundle.getString("phone");
        this.registrationData = new OEValues();

    }


    @Override
    protected void onPreExecute() {
        // The full-screen theme and flag, together with the splashscreen layout, make the progress
        // dialog look like the splash screen. Because it cannot be cancelled, it blocks the UI
        // until onPostExecute dismisses it.
        pdialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        pdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pdialog.setCancelable(false);
        pdialog.show();
        pdialog.setContentView(R.layout.splashscreen);

        HomePage.hideKeyboard(context);
        registrationData.put("name", userName);
        registrationData.put("email", userEmail);

        registrationData.put("mobile", userMobile);

        // Hosted server URLs are templates that take the database name
        if (MainActivity.renrozaServerURL.contains("erp-host.example"))
            this.DERPServerURL = String.format(MainActivity.renrozaServerURL, MainActivity.appslabdatabase);
        else
            this.DERPServerURL = MainActivity.renrozaServerURL;


    }

    @Override
    protected String doInBackground(Void... params) {
        OEHelper server = new OEHelper(context, false);
        // The cached OpenERP instance held by App is cleared before a new connection is made.
        scope = new AppScope(context);

        //Reset OpenERP Instance
        ((App) scope.context().getApplicationContext()).setOEInstance(null);

        String result = "";
        try {
            // A failure building the client or in the admin authenticate call gives
            // "NoServerResponse". A failure in the user login gives "loginerror". A null user
            // gives "wronguser".
            OpenERP merpobj = null;
            merpobj = new OpenERP(DERPServerURL);
            merpobj.authenticate("admin", MainActivity.adminPassword, MainActivity.appslabdatabase);

            try {
                userData = server.login(userEmail, userMobile, MainActivity.appslabdatabase, DERPServerURL);

                if (userData == null) {
                    result = "wronguser";
                } else {
                    result = "success";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = "loginerror";
            }
        } catch (Exception e) {
            aLog.error(e);
            result = "NoServerResponse";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // result is never null, since every path in doInBackground assigns one of the status
        // strings.
        if (result.equalsIgnoreCase("success")) {
            try {
                // If any account exists, the current user's account is removed before the new one
                // is created from userData.
                if (DERPAccountManager.fetchAllAccounts(context) != null) {
                    if (DERPAccountManager.isAnyUser(context))
                        DERPAccountManager.removeAccount(context, DERPAccountManager.currentUser(context).getAndroidName());
                }
                //create android account
                if (DERPAccountManager.createAccount(context, userData) == false) {
                    BaseFragment.ShowAlertDialog(context, "Login Failed", "Error : Creating User Data on Mobile!");
                } else {
                    // The device is initialised and the static login flags are set before
                    // scope.main().init() runs, so init sees the new account.
                    ServerStatusCheck.InitializeDevice(context);
                    MainActivity.AccountExists=true;
                    MainActivity.NewLogin=true;
                    scope.main().init();
                }
            } catch (Exception ex) {
                aLog.error(ex.getMessage());
                Toast.makeText(context, "Error Creating user account", Toast.LENGTH_LONG).show();
                // If account creation throws, a toast is shown and the activity is closed.
                scope.main().finish();
            }

        } else if (result.equalsIgnoreCase("loginerror")) {
            BaseFragment.ShowAlertDialog(context, "Login Failed", "Error trying to login, Contact Support Team!");
        } else if (result.equalsIgnoreCase("NoServerResponse")) {
            BaseFragment.ShowAlertDialog(context, "Login Failed", "No response from server!");
        } else if (result.equalsIgnoreCase("wronguser")) {
            BaseFragment.ShowAlertDialog(context, "Login Failed", "User Email and Phone Mismatch!");
        }

        // The dialog is dismissed after the result has been handled.
        if (pdialog != null)
            pdialog.dismiss();

    }
}
