/*
 * Loading fragment that uploads one feedback record built from its argument bundle, then hands the
 * bundle to a success or failure screen. onCreateView hides the action bar, starts a ripple
 * animation and launches AsyncSubmitFeedback. In the background the task adds current location,
 * copies bundle keys into OEValues, converts them with CreateJSONFeedback and CreateJSONPackage,
 * and sends them through SyncJSONData to the server's mobile_sync method. The server's new id is
 * saved locally as SYNCED and put into the bundle. onPostExecute then opens SubmitFeedbackSuccess,
 * or SubmitFeedbackFailed if any step threw.
 */
package com.renroza.bsafe.submitfeedback;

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

public class SubmitFeedbackPage extends Fragment {

	public static final Logger aLog = Logger.getLogger(SubmitFeedbackPage.class.getSimpleName());

	private Bundle bundle;
	RippleBackground ripplebg;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = getArguments();
		// Captured in onCreate because onCreateView and the task both use it; the task gets it
		// passed in and keeps its own copy.
		mContext = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.submit_loading, container, false);
		(new AppScope(mContext)).main().getSupportActionBar().hide();
		ripplebg = (RippleBackground) v.findViewById(R.id.ripplebackground);
		ripplebg.startRippleAnimation();
		try {
			// A failure to start the task is swallowed, leaving the loading screen and its
			// animation running.
			new AsyncSubmitFeedback(mContext).execute();
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * Inner, non-static class, so it reads and updates the fragment's bundle and stops the
	 * fragment's ripplebg when done.
	 */
	public class AsyncSubmitFeedback extends AsyncTask<Boolean, Boolean, Boolean> {

		Context mContext;
		String Status = "";
		OEValues valueObject;
		int newid;

		AsyncSubmitFeedback(Context context) {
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
				TrackEventDB.InsertCurrentLocationData(valueObject, mContext);
				valueObject.put("write_date", bundle.getString("write_date"));
				valueObject.put("partner_id", bundle.getInt("partner_id"));
				valueObject.put("vehicle_no", bundle.getString("vehicle_no"));
				valueObject.put("vehicle_type", bundle.getString("vehicle_type"));
				valueObject.put("feedback", bundle.getString("feedback"));
				valueObject.put("rating", bundle.getInt("rating"));
				valueObject.put("type", bundle.getString("type"));
				// "datas" is sent only when present and neither "false" nor empty, compared
				// without case; for example a value of "FALSE" leaves the key out.
				if (bundle.containsKey("datas") && !bundle.getString("datas").equalsIgnoreCase("false") && !bundle.getString("datas").equalsIgnoreCase("")) {
					valueObject.put("datas", bundle.getString("datas"));
				}
				valueObject.put("state", "draft");
				valueObject.put("comments", bundle.getString("comments"));
				// The upload runs before the local save, so a server error leaves no local row;
				// the failure screen's send-later creates one instead.
				newid = SyncJSONData(CreateJSONFeedback(valueObject), "fms.feedback");
				valueObject.put("id", newid);
				Thread.sleep(100);
				// Saved with the server's id already in the values and flagged SYNCED.
				new FMSFeedbackDB(mContext).create(valueObject, OEDatabase.SYNC_STATUS.SYNCED);
				bundle.putInt("id", newid);
				Thread.sleep(100);
				return true;
			} catch (Exception e) {
				aLog.error(e);
			}
			// Reached only after an exception is logged; false sends the user to the failure
			// screen.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean mBoolean) {
			super.onPostExecute(mBoolean);
			// Both outcomes pass the same bundle on; on success it carries the server id under
			// "id".
			if (mBoolean) {
				SubmitFeedbackSuccess fragsuccess = new SubmitFeedbackSuccess();
				fragsuccess.setArguments(bundle);
				new AppScope(mContext).main().startMainFragment(fragsuccess, true);
			} else {
				SubmitFeedbackFailed fragfailed = new SubmitFeedbackFailed();
				fragfailed.setArguments(bundle);
				new AppScope(mContext).main().startMainFragment(fragfailed, true);
			}
			// Checked for null before the animation is stopped, after the next fragment has been
			// started.
			if (ripplebg != null) {
				ripplebg.stopRippleAnimation();
			}
		}
	}

	/**
	 * Wraps one record as {"model": Model, "data": [{"id": -1, "values": valueObject}]}. On
	 * JSONException it logs and returns whatever was filled in so far.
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
	 * Calls dbModel's mobile_sync with the package as its only argument and reads new_id from the
	 * first entry of the result array; for example {"result":[{"new_id":42}]} returns 42. Null
	 * data skips the call and returns 0. A reply without "result", or any exception, is rethrown
	 * as a plain Exception whose message starts with the model name.
	 */
	public int SyncJSONData(JSONObject data, String dbModel) throws Exception {
		int newId = 0;
		OEArguments args = new OEArguments();
		String method = "mobile_sync";

		if (data != null) {
			args.add(data);

			try {
				App mApp = ((App) mContext.getApplicationContext());
				OpenERP mOpenERP = mApp.getOEInstance();
				JSONObject result = mOpenERP.call_kw(dbModel, method, args.get(), null);
				if (!result.has("result")) {
					aLog.error(dbModel + ": Update To Server Error : " + result.get("error"));
					// The server's "error" value becomes the message; the catch below wraps it
					// again with the model prefix.
					throw new Exception("" + result.get("error"));
				} else {
					newId = result.getJSONArray("result").getJSONObject(0).getInt("new_id");
				}
			} catch (Exception ex) {
				aLog.error(dbModel + " : updateToServer -> call_kw : " + ex.getMessage());
				throw new Exception(dbModel + " : updateToServer -> call_kw : " + ex.getMessage());
			}
		}
		return newId;
	}

	/**
	 * Copies the feedback fields into a JSON object, location fields last, then packages it for
	 * fms.feedback. On JSONException it logs and returns null, which SyncJSONData treats as
	 * nothing to send, returning 0.
	 */
	public JSONObject CreateJSONFeedback(OEValues feedback) {
		JSONObject object = null;
		try {
			JSONObject valueObject = new JSONObject();
			valueObject.put("write_date", feedback.getString("write_date"));
			valueObject.put("partner_id", feedback.getInt("partner_id"));
			valueObject.put("vehicle_no", feedback.getString("vehicle_no"));
			valueObject.put("vehicle_type", feedback.getString("vehicle_type"));
			valueObject.put("feedback", feedback.getString("feedback"));
			valueObject.put("rating", feedback.getInt("rating"));
			valueObject.put("type", feedback.getString("type"));
			valueObject.put("state", feedback.getString("state"));
			valueObject.put("comments", feedback.getString("comments"));
			if (feedback.contains("datas") && !feedback.getString("datas").equalsIgnoreCase("false") && !feedback.getString("datas").equalsIgnoreCase("")) {
				valueObject.put("datas", feedback.getString("datas"));
			}
			// Location is best effort: if reading one key throws, the remaining location keys are
			// skipped but the feedback is still packaged.
			try {
				valueObject.put("latitude", feedback.getString("latitude"));
				valueObject.put("longitude", feedback.getString("longitude"));
				valueObject.put("device_time", feedback.getString("device_time"));
				valueObject.put("provider", feedback.getString("provider"));
			} catch (Exception e) {
			}
			object = CreateJSONPackage(valueObject, "fms.feedback");
		} catch (JSONException e) {
			aLog.error(e);
		}
		return object;
	}
}
