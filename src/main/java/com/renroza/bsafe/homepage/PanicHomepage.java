/*
 * Builds and sends an emergency "panic" feedback record from a single screen. A tap on the panic
 * image opens a yes/no dialog: one choice starts RaisePanicRequest, the other places a police call
 * through PhoneCall. RaisePanicRequest gathers location and user data into an OEValues record in
 * the background, and CreateJSONFeedback and CreateJSONPackage turn that record into a JSON
 * package. SyncJSONData posts the package to the server and returns the server's new id, and the
 * task then writes the record to the local FMSFeedbackDB as already synced.
 */
package com.renroza.bsafe.homepage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEDialog;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.main.App;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.PhoneCall;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

import openerp.OEArguments;
import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicHomepage extends BaseFragment {

    /**
     * Wraps one record's values into a single-row package, e.g.
     * {"model":"fms.feedback","data":[{"id":-1,"values":{...}}]}. The row id is always -1. A
     * JSONException is printed and leaves whatever keys were already added.
     */
    public JSONObject CreateJSONPackage(final JSONObject valueObject, String Model) {
        JSONArray jarray = new JSONArray();
        JSONObject result = new JSONObject();

        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", -1);
            rowObject.put("values", valueObject);
            jarray.put(rowObject);
            result.put("model", Model);
            result.put("data", jarray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the server method "mobile_sync" on dbModel with the package as the only argument and
     * returns the "new_id" of the first result row. A null package skips the call and returns 0.
     */
    public int SyncJSONData(Context mContext, JSONObject data, String dbModel)
            throws Exception {

        int newId = 0;
        OEArguments args = new OEArguments();
        JSONArray result_array = new JSONArray();
        JSONObject result_object;
        String method = "mobile_sync";

        if (data != null) {
            args.add(data);
            try {
                App mApp = (App) mContext.getApplicationContext();
                OpenERP mOpenERP = mApp.getOEInstance();
                // Goes through the OpenERP instance held by the App object, so mContext must
                // belong to this application.
                result_object = mOpenERP.call_kw(dbModel, method, args.get(),
                        null);
                // A reply such as {"result":[{"new_id":42}]} yields 42. A reply without "result"
                // is turned into an exception carrying its "error" value.
                if (result_object.has("result")) {
                    result_array = result_object.getJSONArray("result");
                    result_object = result_array.getJSONObject(0);
                    newId = result_object.getInt("new_id");
                } else {
                    throw new Exception("" + result_object.get("error"));
                }
            } catch (Exception ex) {
                // Every failure, including the error thrown just above, is rethrown with the model
                // name and "updateToServer -> call_kw" in front of the original message, so the
                // caller sees one combined message.
                throw new Exception(dbModel
                        + " : updateToServer -> call_kw : "
                        + ex.getMessage());
            }
        }
        return (newId);
    }

    /**
     * Copies the fixed feedback fields and the optional location fields from the record into a
     * JSON object and packages it for model "fms.feedback". It returns null only if a
     * JSONException escapes the outer block.
     */
    public JSONObject CreateJSONFeedback(final OEValues feedback) {

        JSONObject valueObject;
        JSONObject object = null;
        try {
            valueObject = new JSONObject();
            valueObject.put("write_date", feedback.getString("write_date"));
            valueObject.put("partner_id", feedback.getInt("partner_id"));
            valueObject.put("feedback", feedback.getString("feedback"));
            valueObject.put("type", feedback.getString("type"));
            valueObject.put("state", feedback.getString("state"));
            valueObject.put("comments", feedback.getString("comments"));
            // Location fields are best effort: the first one that fails stops the rest from being
            // added, but the package is still built without them.
            try {
                valueObject.put("latitude", feedback.getString("latitude"));
                valueObject.put("longitude", feedback.getString("longitude"));
                valueObject.put("device_time", feedback.getString("device_time"));
                valueObject.put("provider", feedback.getString("provider"));
            } catch (Exception e) {
            }
            object = CreateJSONPackage(valueObject, "fms.feedback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Runs the whole panic request off the UI thread, showing a non-cancellable progress dialog
     * from start to finish and a toast with the outcome.
     */
    public class RaisePanicRequest extends AsyncTask<Void, Void, String> {

        public final Logger aLog = Logger.getLogger(RaisePanicRequest.class);
        ProgressDialog pdialog;
        private Context context;

        public RaisePanicRequest(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground runs, and dismissed in onPostExecute or
            // onCancelled.
            pdialog = new OEDialog(context, false, "Requesting Help . . . ");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any failure in building, sending or storing the record is printed and returned as
            // "failed", which onPostExecute reports instead of the success message.
            try {
                OEValues valueObject = new OEValues();
                // TrackEventDB adds the current location data to the record first, so
                // CreateJSONFeedback can copy it under the latitude, longitude, device_time and
                // provider keys.
                TrackEventDB.InsertCurrentLocationData(valueObject, context);
                valueObject.put("write_date", OEDate.getDate());
                valueObject.put("partner_id", OEUser.current(context).getPartner_id());
                valueObject.put("feedback", "panic");
                valueObject.put("type", "threat");
                valueObject.put("state", "draft");
                valueObject.put("comments", "Help Me Immidietly");
                // The server id returned by SyncJSONData becomes the record's local "id", so the
                // local row carries the server's id. A sync failure throws here, and nothing is
                // stored locally.
                valueObject.put("id", (long) SyncJSONData(context, CreateJSONFeedback(valueObject), "fms.feedback"));
                Thread.sleep(300);
                FMSFeedbackDB fdb = new FMSFeedbackDB(context);
                // The row is marked SYNCED because the server already accepted it just above.
                fdb.create(valueObject, OEDatabase.SYNC_STATUS.SYNCED);
            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            }
            return "success";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Any result other than "success" shows the failure message.
            Toast.makeText(context, result.equals("success") ? "Panic Raised! Help will arrive soon ..." : "Panic could not be raised! Call 100", Toast.LENGTH_LONG).show();
            if (pdialog != null) {
                pdialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            cancel(true);
            if (pdialog != null) {
                pdialog.dismiss();
            }
        }
    }

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.panic_homepage, container, false);

        try {
            // Hides quick search and the action bar for this full-screen page. Failures here are
            // ignored, so the page still builds.
            scope.main().AllowQuickSearch(false, null);
            scope.main().getSupportActionBar().hide();
        } catch (Exception e) {
        }

        Button navigation_drawer = (Button) v.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's navigation drawer from the left edge through the main activity
                // held by scope.
                scope.main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        final ImageView btn_panic
                = (ImageView) v.findViewById(R.id.btn_panic_button);
        btn_panic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the pressed image while the confirmation dialog is open. Both dialog
                // choices put back the normal image.
                btn_panic.setImageResource(R.drawable.panic_button_pressed);
                ShowYesNoAlertDialog(getActivity(), "Panic!!", "Are you sure you want to raise an emergency alert?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first dialog listener starts a new task on each confirmation; an
                        // AsyncTask instance can be executed only once.
                        new RaisePanicRequest(getActivity()).execute();
                        btn_panic.setImageResource(R.drawable.panic_button);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second dialog listener places a police call instead of sending the
                        // request.
                        PhoneCall.performPoliceCall(getActivity());
                        btn_panic.setImageResource(R.drawable.panic_button);
                    }
                });
            }
        });
        return v;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "Panic";
    }
}
