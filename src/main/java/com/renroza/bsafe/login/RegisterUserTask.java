/*
 * Registers a new user on the server in the background, then sets up the matching account on the
 * device. The constructor copies name, email and phone from the bundle. onPreExecute shows a
 * full-screen splash dialog and loads those values into registrationData. doInBackground logs in
 * as admin, creates a res.partner record from that data, then logs in with the new user's email
 * and mobile number. The status string it returns drives onPostExecute: on success it replaces any
 * existing device account and reinitialises the main activity; otherwise it shows an alert that
 * finishes the activity.
 */
package com.renroza.bsafe.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.orm.OEM2MIds;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result is a status string: "success", "userexist", "createuserfail", "Connection to server
 * failed", or an error text taken from the server.
 */
public class RegisterUserTask extends AsyncTask<Void,Void,String> {
    public static final Logger aLog = Logger.getLogger(Login.class);
    ProgressDialog pdialog;
    private Context context;
    private String userName;
    private String userEmail;
    private String userMobile;
    Bundle bundle;
    /**
     * Set only by the server login after a partner record is created, and null otherwise.
     */
    OEUser userData=null;
    public OEValues registrationData = null;
    public AppScope scope;
    String DERPServerURL="";
    /**
     * The bundle must hold "name", "email" and "phone"; the context must be able to host the
     * dialog shown in onPreExecute.
     */
    public RegisterUserTask(Context context,Bundle bundle) {
        this.context=context;
        userName=bundle.getString("name");
        userEmail=bundle.getString("email");
        userMobile=bundle.getString("phone");
        registrationData=new OEValues();
    }
    /**
     * Converts OEValues into a JSON object that maps each field to its value; OEM2MIds values
     * become [[6, false, ids]]. For example, key k whose getJSONIds() is [3,5] gives
     * {"k":[[6,false,[3,5]]]}. An exception ends the loop and returns the keys added so far.
     */
    public static JSONObject generateArguments(OEValues values) {
        JSONObject arguments = new JSONObject();
        try {
            for (String key : values.keys()) {
                if (values.get(key) instanceof OEM2MIds) {
                    // Many2many fields are sent as [(6, false, ids)]
                    JSONArray array = new JSONArray();
                    OEM2MIds m2mIds = (OEM2MIds) values.get(key);
                    array.put(6);
                    array.put(false);
                    array.put(m2mIds.getJSONIds());
                    // The triple is wrapped in an outer array by adding brackets around its string
                    // form and parsing it again.
                    JSONArray whole = new JSONArray("[" + array.toString()
                            + "]");
                    arguments.put(key, whole);
                } else {
                    arguments.put(key, values.get(key));
                }
            }
        } catch (Exception e) {
        }
        return arguments;
    }
    @Override
    protected void onPreExecute() {
        pdialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        pdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pdialog.setCancelable(false);
        pdialog.show();
        // After show(), the dialog's content is replaced by the splash layout;
        // setCancelable(false) keeps it on screen until it is dismissed in onPostExecute or
        // onCancelled.
        pdialog.setContentView(R.layout.splashscreen);
        HomePage.hideKeyboard(context);
        // These keys are the res.partner fields sent to createNew; the phone number goes under
        // "mobile".
        registrationData.put("name", userName);
        registrationData.put("email", userEmail);
        registrationData.put("mobile", userMobile);
        // Uses the same URL choice as the verify screen: the hosted template is filled with the
        // database name, and any other URL is used as it is.
        if (MainActivity.renrozaServerURL.contains("server.example")) {
            DERPServerURL =String.format(MainActivity.renrozaServerURL,MainActivity.appslabdatabase);
        }
        else
        {
            DERPServerURL =MainActivity.renrozaServerURL;
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        OEHelper server = new OEHelper(context, false);
        scope=new AppScope(context);
        ((App)scope.context().getApplicationContext()).setOEInstance(null);
        try {
            OpenERP oe = new OpenERP(DERPServerURL);
            oe.authenticate("admin",MainActivity.adminPassword,MainActivity.appslabdatabase);
            try {
                JSONObject result = oe.createNew("res.partner",
                        generateArguments(registrationData));
                // A "result" key carries the new record's id; an id of 0 is treated as a user who
                // already exists.
                if(result.has("result"))
                {
                    int partner_id=result.getInt("result");
                    if (partner_id == 0) {
                        return "userexist";
                    } else {
                        // Logs in with the email and mobile number, then attaches the new partner
                        // id to the returned user.
                        userData = server.login(userEmail,userMobile,MainActivity.appslabdatabase,DERPServerURL);
                        userData.setPartner_id(partner_id);
                    }
                }
                else if(result.has("error"))
                {
                    String serror=result.getString("error");
                    // A case-insensitive substring match on the server's duplicate-login message.
                    if(serror.toLowerCase().contains("You can not have two users with the same login".toLowerCase()))
                    {
                        return "userexist";
                    }
                    else
                    {
                        // Return the first server error message text
                        JSONArray jArrayerror = result.getJSONArray("error");
                        for (int i = 0; i < jArrayerror.length(); i++) {
                            JSONArray jarraydata = jArrayerror.getJSONObject(i).getJSONArray("data");
                            for (int j = 0; j < jarraydata.length(); j++) {
                                JSONObject jobjerror = jarraydata.getJSONObject(j);
                                // Returns from inside both loops, so only the first message text
                                // is used; onPostExecute shows it in its last alert branch.
                                return jobjerror.getJSONObject("message").getString("text");
                            }
                        }
                    }
                }
                // No result key, or an error without a message: no user was made
                return userData == null ? "createuserfail" : "success";
            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON or login failure after the admin login results in "createuserfail".
                return "createuserfail";
            }
        } catch (Exception e) {
            // Failures while building the client or logging in as admin are reported as a
            // connection failure, which the final alert branch shows word for word.
            aLog.error(e);
            try {
                return "Connection to server failed";
            } catch (Exception e1) {
                return "Connection to server failed";
            }

        }
    }

    @Override
    protected void onPostExecute(String result) {
        pdialog.dismiss();
        // Only "success" creates the device account; any current account is removed first, so only
        // the new one remains.
        if (result.equalsIgnoreCase("success")) {
            try {
                if (DERPAccountManager.fetchAllAccounts(context) != null
                        && DERPAccountManager.isAnyUser(context)) {
                    DERPAccountManager.removeAccount(context,
                            DERPAccountManager.currentUser(context)
                                    .getAndroidName());
                }
                if(userData==null){
                    Toast.makeText(context, "Userdata not set",
                            Toast.LENGTH_SHORT).show();
                }
                // A false return from createAccount becomes an exception, so the catch shows the
                // error toast and finishes the activity.
                if (DERPAccountManager.createAccount(context, userData)) {
                    cancel(true);
                } else {
                    throw new Exception("Error : Creating User Data on Mobile!");
                }
                // Once the account exists, the device is initialised and MainActivity's flags mark
                // a fresh login before init() rebuilds the main screen.
                ServerStatusCheck.InitializeDevice(context);
                MainActivity.AccountExists=true;
                MainActivity.NewLogin=true;
                // scope is assigned in doInBackground, so this depends on that method having run.
                scope.main().init();
            } catch (Exception e) {
                aLog.error(e.getMessage());
                Toast.makeText(context, "Error Creating user account",
                        Toast.LENGTH_LONG).show();
                scope.main().finish();
            }
        }

        else if(result.equalsIgnoreCase("userexist"))
        {
            BaseFragment.ShowAlertDialog(context, "Registration Failed", "User already exists", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scope.main().finish();
                }
            });
        }
        else if(result.equalsIgnoreCase("createuserfail"))
        {
            BaseFragment.ShowAlertDialog(context, "Registration Failed", "User Creation Failed. Contact Support Team", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scope.main().finish();
                }
            });
        }
        else if(result.equalsIgnoreCase("authenticatefail"))
        {
            BaseFragment.ShowAlertDialog(context, "Registration Failed", "Cannot Connect to Server. Please check your internet connection", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scope.main().finish();
                }
            });
        }
        else {
            // Any other status string, such as a server message or the connection failure text,
            // becomes the alert's message.
            BaseFragment.ShowAlertDialog(context, "Registration Failed", result, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scope.main().finish();
                }
            });
        }
        super.onPostExecute(result);
        cancel(true);
        if(pdialog!=null) {
            pdialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // Dismisses the splash dialog when the task is cancelled before onPostExecute runs.
        cancel(true);
        if (pdialog!=null) {
            pdialog.dismiss();
        }
    }
}
