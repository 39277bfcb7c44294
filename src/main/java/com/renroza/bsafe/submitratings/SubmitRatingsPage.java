/*
 * Uploads one rating to the server while a ripple loading animation plays, then routes to a
 * success or failure screen. onCreateView hides the action bar and starts AsyncSubmitFeedback. Its
 * background step copies the arguments bundle and current location into an OEValues and converts
 * that to a JSON package through CreateJSONFeedback and CreateJSONPackage. SyncJSONData then sends
 * the package to the fms.feedback model's mobile_sync method. The returned server id is added to
 * the values, the record is saved locally as SYNCED, and the id is written into the bundle.
 * onPostExecute then opens SubmitRatingsSuccess or SubmitRatingsFailed with that same bundle and
 * stops the animation.
 */
package com.renroza.bsafe.submitratings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.base.widgets.RippleBackground.RippleBackground;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.main.App;

import openerp.OEArguments;
import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRatingsPage extends Fragment {
    public static final Logger aLog = Logger.getLogger( SubmitRatingsPage.class.getSimpleName());
    private Bundle bundle;
    /**
     * Set in onCreate; the task receives it, and SyncJSONData uses it to reach the App and its
     * OpenERP instance.
     */
    Context mContext;
    /**
     * Kept as a field so onPostExecute can stop the animation after navigating away.
     */
    RippleBackground ripplebg;
    /**
     * Per-instance guard; a new fragment instance, as created by the retry button, starts false
     * again.
     */
    boolean submitted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.submit_loading,container,false);

        // The action bar is hidden for the loading screen.
        new AppScope(mContext).main().getSupportActionBar().hide();

        ripplebg = (RippleBackground) v.findViewById(R.id.ripplebackground);
        ripplebg.startRippleAnimation();

        try {
            // The task starts on the first onCreateView only, so recreating the view does not
            // submit the rating again.
            if(!submitted) {
                submitted = true;
                AsyncSubmitFeedback AsyncOETasks = new AsyncSubmitFeedback(mContext);
                // Runs with no parameters; doInBackground does not read its Boolean arguments.
                AsyncOETasks.execute();
            }
        }catch(Exception ex){}

        return v;
    }


    public class AsyncSubmitFeedback extends AsyncTask<Boolean, Boolean, Boolean> {
        String Status="";
        OEValues valueObject;
        /**
         * Holds the context passed to the constructor, which is the fragment's mContext.
         */
        Context mContext;
        /**
         * Server-assigned id read from the mobile_sync response.
         */
        int newid;

        AsyncSubmitFeedback(Context context){
            mContext = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... values) {
            try{
                // Each of the three sleeps pauses the background thread 100 ms, adding about 300
                // ms to a successful run.
                Thread.sleep(100);

                valueObject = new OEValues();
                TrackEventDB.InsertCurrentLocationData(valueObject, mContext);
                // Prepare parameters
                valueObject.put("write_date", bundle.getString("write_date"));
                valueObject.put("partner_id", bundle.getInt("partner_id"));
                valueObject.put("vehicle_no", bundle.getString("vehicle_no"));
                valueObject.put("vehicle_type", bundle.getString("vehicle_type"));
                valueObject.put("feedback", bundle.getString("feedback"));
                valueObject.put("rating", bundle.getInt("rating"));
                valueObject.put("type", bundle.getString("type"));
                // datas is copied only when the key exists and its value is neither the text
                // false, in any case, nor empty; for example "FALSE" is dropped.
                if(bundle.containsKey("datas") && !bundle.getString("datas").equalsIgnoreCase("false") && !bundle.getString("datas").equalsIgnoreCase("")) {
                    valueObject.put("datas", bundle.getString("datas"));
                }
                valueObject.put("state", "draft");
                valueObject.put("comments", bundle.getString("comments"));


                // The server call comes before any local write, so when it throws, no local record
                // is created and the catch below returns false.
                newid = SyncJSONData(CreateJSONFeedback(valueObject),"fms.feedback");
                valueObject.put("id",newid);

                Thread.sleep(100);

                // Stored as SYNCED under the server's id, unlike the UN_SYNCED draft written by
                // the send-later path of SubmitRatingsFailed.
                new FMSFeedbackDB(mContext).create(valueObject, OEDatabase.SYNC_STATUS.SYNCED);
                // Written into the shared bundle so the success or failure fragment receives the
                // id.
                bundle.putInt("id", newid);

                Thread.sleep(100);

            }catch(Exception Ex){
                aLog.error(Ex);
                // Any exception, including a server error rethrown by SyncJSONData, leads to the
                // failure screen.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(result) {
                SubmitRatingsSuccess fragsuccess = new SubmitRatingsSuccess();
                fragsuccess.setArguments(bundle);
                new AppScope(mContext).main().startMainFragment(fragsuccess, true);
            }else{
                SubmitRatingsFailed fragfailed = new SubmitRatingsFailed();
                fragfailed.setArguments(bundle);
                new AppScope(mContext).main().startMainFragment(fragfailed, true);
            }
            // The animation is stopped after the next fragment has been started.
            if(ripplebg!=null){
                ripplebg.stopRippleAnimation();
            }
        }

    }

    /**
     * Wraps one record as {"model": Model, "data": [{"id": -1, "values": valueObject}]}; if a
     * JSONException occurs, it is logged and whatever was already put into result is returned.
     */
    public JSONObject CreateJSONPackage(JSONObject valueObject, String Model){
        JSONArray jarray = new JSONArray();
        JSONObject result = new JSONObject();

        try {
            JSONObject rowObject = new JSONObject();
            rowObject.put("id", -1);
            rowObject.put("values", valueObject);
            jarray.put(rowObject);

            result.put("model", Model);
            result.put("data", jarray);
        }catch(JSONException Je){
            aLog.error(Je);
        }

        return result;
    }

    /**
     * Sends the package as the only positional argument of dbModel's mobile_sync and returns
     * new_id from the first entry of the result array. Null data skips the call and returns 0. A
     * response without result is logged and thrown, and that throw is caught by the same catch, so
     * its message gets wrapped once more with the model-name prefix; any other exception is
     * rethrown the same way.
     */
    public int SyncJSONData(JSONObject data, String dbModel) throws Exception {
        JSONObject result;
        OEArguments args = new OEArguments();
        JSONArray responseData = new JSONArray();
        String method = "mobile_sync";
        int response = 0;
        if (data != null) {
            args.add(data);

            try {
                App mApp = (App) mContext.getApplicationContext();
                OpenERP mOpenERP = mApp.getOEInstance();
                result = mOpenERP.call_kw(dbModel, method, args.get(), null);

                if(result.has("result")){
                    // The server returns the id it assigned to the new record
                    responseData = result.getJSONArray("result");
                    // Only the first entry of the result array is read, matching the single row
                    // CreateJSONPackage sends.
                    response = responseData.getJSONObject(0).getInt("new_id");
                }else{
                    aLog.error(dbModel + ": Update To Server Error : " + result.get("error"));
                    throw new Exception(result.get("error")+"");
                }
            } catch (Exception ex) {
                aLog.error(dbModel + " : updateToServer -> call_kw : " + ex.getMessage());
                throw new Exception(dbModel + " : updateToServer -> call_kw : " + ex.getMessage());
            }
        }

        return response;
    }

    /**
     * Copies the feedback fields from OEValues into a JSONObject, applies the same datas filter as
     * the task, and wraps the result for fms.feedback. A JSONException before wrapping leaves
     * result null, and SyncJSONData then returns 0 without calling the server.
     */
    public JSONObject CreateJSONFeedback(OEValues oeRatings){
        JSONObject result = null;

        try {
            JSONObject valueObject = new JSONObject();
            // Prepare parameters
            valueObject.put("write_date", oeRatings.getString("write_date"));
            valueObject.put("partner_id", oeRatings.getInt("partner_id"));
            valueObject.put("vehicle_no", oeRatings.getString("vehicle_no"));
            valueObject.put("vehicle_type", oeRatings.getString("vehicle_type"));
            valueObject.put("feedback", oeRatings.getString("feedback"));
            valueObject.put("rating", oeRatings.getInt("rating"));
            valueObject.put("type", oeRatings.getString("type"));
            valueObject.put("state", oeRatings.getString("state"));
            if(oeRatings.contains("datas") && !oeRatings.getString("datas").equalsIgnoreCase("false") && !oeRatings.getString("datas").equalsIgnoreCase("")) {
                valueObject.put("datas", oeRatings.getString("datas"));
            }
            valueObject.put("comments", oeRatings.getString("comments"));
            // Location fields are optional: if reading one fails, the fields already put stay, the
            // rest are skipped, and the payload is still built.
            try {
                valueObject.put("latitude", oeRatings.getString("latitude"));
                valueObject.put("longitude", oeRatings.getString("longitude"));
                valueObject.put("device_time", oeRatings.getString("device_time"));
                valueObject.put("provider", oeRatings.getString("provider"));
            }catch(Exception ex){

            }

            result = CreateJSONPackage(valueObject, "fms.feedback");

        }catch(JSONException Jex){
            aLog.error(Jex);
        }

        return result;
    }

}
