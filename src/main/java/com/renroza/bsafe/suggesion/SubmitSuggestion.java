/*
 * Shows a waiting screen while one suggestion is sent to the server, then returns to the home
 * page. onCreate reads the fragment arguments and the activity context, and makes back presses
 * show a "please wait" dialog. onCreateView hides the action bar, starts a ripple animation and
 * launches AsyncSubmitSuggestion. That task copies partner_id and suggestion from the arguments
 * into OEValues and wraps them with CreateJSONSuggestion and CreateJSONPackage. SyncJSONData then
 * sends them through the application's OpenERP instance, and the returned id is stored back into
 * the arguments. On completion the task opens HomePage and stops the animation, whether or not the
 * upload worked.
 */
package com.renroza.bsafe.suggesion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.widgets.RippleBackground.RippleBackground;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.App;
import com.renroza.bsafe.util.OnBackButtonPressedListener;

import openerp.OEArguments;
import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSuggestion extends Fragment {

    public static final Logger aLog = Logger.getLogger(SubmitSuggestion.class
            .getSimpleName());

    RippleBackground ripplebg;
    private Bundle bundle = null;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        bundle = getArguments();
        mContext = getActivity();
        // The listener is registered on the main activity, so any back press while this screen is
        // up only shows the dialog. The false return value goes back to the main activity, which
        // decides what it means.
        new AppScope(getActivity()).main().setOnBackPressed(
                new OnBackButtonPressedListener() {

                    @Override
                    public boolean onBackPressed() {
                        BaseFragment.ShowAlertDialog(mContext, "Server Synch",
                                "Server Sync On Progress, Please Wait...");
                        return false;
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because a Fragment's view is
        // attached by the framework.
        View v = inflater.inflate(R.layout.submit_loading, container, false);

        new AppScope(mContext).main().getSupportActionBar().hide();

        // Assign object
        ripplebg = (RippleBackground) v.findViewById(R.id.ripplebackground);

        // Start animation
        ripplebg.startRippleAnimation();

        try {
            // A new upload starts each time the view is created. The task depends on bundle and
            // mContext, which onCreate sets first.
            new AsyncSubmitSuggestion(mContext).execute();
        } catch (Exception e) {
        }

        return v;
    }

    /**
     * Wraps one record in the shape the sync call sends. For values {"partner_id":5} and model
     * "fms.suggestion" the result is
     * {"model":"fms.suggestion","data":[{"id":-1,"values":{"partner_id":5}}]}. If a JSONException
     * is thrown, it is logged and the partly filled object is returned.
     */
    public JSONObject CreateJSONPackage(JSONObject valueObject, String Model) {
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
            aLog.error(e);
        }
        return result;
    }

    /**
     * Sends data as the single argument of call_kw(dbModel, "mobile_sync", args, null) and reads
     * new_id from the first element of the "result" array. For example, {"result":[{"new_id":42}]}
     * returns 42. A null data skips the call and returns 0. Every failure is rethrown as a plain
     * Exception whose message starts with the model name.
     */
    public int SyncJSONData(JSONObject data, String dbModel) throws Exception {

        int newId = 0;
        OEArguments args = new OEArguments();
        String method = "mobile_sync";

        if (data != null) {
            args.add(data);
            try {
                App mApp = (App) mContext.getApplicationContext();
                OpenERP mOpenERP = mApp.getOEInstance();
                JSONObject result = mOpenERP.call_kw(dbModel, method,
                        args.get(), null);
                // A reply without "result" counts as a failure and uses its "error" value as the
                // message. If "error" is also missing, get throws, and the outer catch rewraps
                // that exception instead.
                if (!result.has("result")) {
                    aLog.error(dbModel
                            + ": Update To Server Error : "
                            + result.get("error"));
                    throw new Exception("" + result.get("error"));
                }
                newId = (result.getJSONArray("result")).getJSONObject(0).getInt(
                        "new_id");
            } catch (Exception ex) {
                aLog.error(dbModel + " : updateToServer -> call_kw : "
                        + ex.getMessage());
                throw new Exception(dbModel + " : updateToServer -> call_kw : "
                        + ex.getMessage());
            }
        }
        return newId;
    }

    // Create JSON Object

    public JSONObject CreateJSONSuggestion(OEValues oeSuggestion) {

        JSONObject object = null;
        try {

            JSONObject valueObject = new JSONObject();

            valueObject.put("partner_id", oeSuggestion.getInt("partner_id"));
            valueObject.put("suggestion", oeSuggestion.getString("suggestion"));
            object = CreateJSONPackage(valueObject, "fms.suggestion");

        } catch (JSONException e) {
            aLog.error(e);
        }

        return object;
    }

    /**
     * Runs the upload off the UI thread and reports success as a Boolean to onPostExecute, which
     * runs on the UI thread.
     */
    public class AsyncSubmitSuggestion extends
            AsyncTask<Boolean, Boolean, Boolean> {

        String Status = "";
        int newid;
        OEValues valueObject;
        Context mContext;

        AsyncSubmitSuggestion(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            try {
                Thread.sleep(100);

                valueObject = new OEValues();
                // If the fragment has no arguments, this throws. The catch below turns that into a
                // false result.
                valueObject.put("partner_id", bundle.getInt("partner_id"));
                valueObject.put("suggestion", bundle.getString("suggestion"));

                newid = SyncJSONData(CreateJSONSuggestion(valueObject),
                        "fms.suggestion");
                valueObject.put("id", newid);
                Thread.sleep(100);

                // Writes the server id into the fragment's own arguments, so anything that later
                // reads them sees the "id" key.
                bundle.putInt("id", newid);

            } catch (Exception e) {
                aLog.error(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Both outcomes navigate to HomePage in the same way, so a failed upload shows up only
            // in the log.
            if (result) {
                new AppScope(getActivity()).main().startMainFragment(
                        new HomePage(), false);
            } else {
                new AppScope(getActivity()).main().startMainFragment(
                        new HomePage(), false);
            }

            // ripplebg is set in onCreateView, so this check matters only if the view was never
            // created.
            if (ripplebg != null) {
                ripplebg.stopRippleAnimation();
            }
        }
    }
}
