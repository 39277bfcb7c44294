/*
 * Fragment shown after a feedback upload fails, offering three ways on from its argument bundle.
 * Send-later rebuilds the feedback record from the bundle plus current location, stores it locally
 * flagged UN_SYNCED, then opens SubmitFeedbackSuccess with the same bundle, now holding the new
 * local id. Try-again opens SubmitFeedbackPage with the unchanged bundle, whose onCreateView
 * starts the upload again. The call button places a phone call, and the back handler opens
 * HomePage.
 */
package com.renroza.bsafe.submitfeedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.PhoneCall;
import com.google.android.gms.analytics.HitBuilders;

import org.apache.log4j.Logger;

public class SubmitFeedbackFailed extends Fragment {

	public static final Logger aLog = Logger.getLogger(SubmitFeedbackFailed.class.getSimpleName());

	/**
	 * Argument bundle received from SubmitFeedbackPage; it is passed on to the next fragment, and
	 * send-later adds an "id" key to it first.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = getArguments();
		// Set in onCreate so that back on this screen leads to HomePage; false is returned to the
		// activity's back-press handling after the switch.
		new AppScope(getActivity()).main().setOnBackPressed(new OnBackButtonPressedListener() {

			@Override
			public boolean onBackPressed() {
				new AppScope(getActivity()).main().startMainFragment(new HomePage(), false);
				return false;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.submit_failed, container, false);
		// Analytics is optional: a null tracker is skipped and any exception while sending is
		// swallowed, so the layout is still returned.
		try {
			if (MainActivity.mTracker != null) {
				MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Feedback").setAction("Failed").build());
			}
		} catch (Exception e) {
		}
		Button btn_call = (Button) v.findViewById(R.id.btn_call_feedback);
		Button btn_tryagain = (Button) v.findViewById(R.id.btn_tryagain_feedback);
		Button btn_sendlater = (Button) v.findViewById(R.id.btn_sendlater_feedback);
		btn_sendlater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					OEValues valueObject = new OEValues();
					// Location fields go in first, then the feedback keys copied from the bundle;
					// unlike the upload path, "datas" is not copied here.
					TrackEventDB.InsertCurrentLocationData(valueObject, getActivity());
					valueObject.put("write_date", bundle.getString("write_date"));
					valueObject.put("partner_id", bundle.getInt("partner_id"));
					valueObject.put("vehicle_type", bundle.getString("vehicle_type"));
					valueObject.put("vehicle_no", bundle.getString("vehicle_no"));
					valueObject.put("feedback", bundle.getString("feedback"));
					valueObject.put("rating", bundle.getInt("rating"));
					valueObject.put("type", bundle.getString("type"));
					valueObject.put("state", "draft");
					valueObject.put("comments", bundle.getString("comments"));
					// Stored as UN_SYNCED, where the upload path stores SYNCED; the returned long
					// row id is cast to int for the bundle.
					long id = new FMSFeedbackDB(getActivity()).create(valueObject, OEDatabase.SYNC_STATUS.UN_SYNCED);
					bundle.putInt("id", (int) id);
					SubmitFeedbackSuccess submitfragment = new SubmitFeedbackSuccess();
					submitfragment.setArguments(bundle);
					new AppScope(getActivity()).main().startChildFragment(submitfragment, null, true);
				} catch (Exception Ex) {
					// Any failure while building or saving keeps the user on this screen and shows
					// a toast instead of moving on.
					aLog.error(Ex);
					Toast.makeText(getActivity(), "Failed to save locally. Contact Support Team.", Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PhoneCall.performbSafeCall(getActivity());
			}
		});
		btn_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reuses the same bundle, so the retry sends exactly the data the failed attempt
				// had.
				SubmitFeedbackPage submitfragment = new SubmitFeedbackPage();
				submitfragment.setArguments(bundle);
				new AppScope(getActivity()).main().startChildFragment(submitfragment, null, true);
			}
		});
		return v;
	}
}
