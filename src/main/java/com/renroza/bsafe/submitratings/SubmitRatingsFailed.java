/*
 * Shows the screen reached after a rating upload fails, and offers three ways out. Send later
 * builds a draft feedback record from the arguments bundle plus current location data, stores it
 * through FMSFeedbackDB as UN_SYNCED, writes the returned local id back into the same bundle and
 * opens SubmitFeedbackSuccess with it. Try again passes the bundle back to SubmitRatingsPage,
 * which repeats the upload. Call hands dialing to PhoneCall. The bundle is read in onCreate, so
 * every handler relies on that having run first.
 */
package com.renroza.bsafe.submitratings;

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
import com.renroza.bsafe.submitfeedback.SubmitFeedbackSuccess;
import com.renroza.bsafe.util.PhoneCall;

import org.apache.log4j.Logger;

public class SubmitRatingsFailed extends Fragment{
    public static final Logger aLog = Logger.getLogger( SubmitRatingsFailed.class.getSimpleName());
    /**
     * Arguments this fragment was opened with; in the shown flow SubmitRatingsPage passes its own
     * bundle, and both navigation buttons hand this same object on as the next fragment's
     * arguments.
     */
    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.submit_ratings_failed,container,false);

        Button btn_call = (Button) v.findViewById(R.id.btn_call_feedback);
        Button btn_tryagain = (Button) v.findViewById(R.id.btn_tryagain_feedback);
        Button btn_sendlater = (Button) v.findViewById(R.id.btn_sendlater_feedback);

        btn_sendlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    OEValues valueObject = new OEValues();
                    // Location data goes into the value object first, and the feedback fields are
                    // added after it.
                    TrackEventDB.InsertCurrentLocationData(valueObject, getActivity());
                    // Prepare parameters
                    valueObject.put("write_date", bundle.getString("write_date"));
                    valueObject.put("partner_id", bundle.getInt("partner_id"));
                    valueObject.put("vehicle_type", bundle.getString("vehicle_type"));
                    valueObject.put("vehicle_no", bundle.getString("vehicle_no"));
                    valueObject.put("feedback", bundle.getString("feedback"));
                    valueObject.put("rating", bundle.getInt("rating"));
                    valueObject.put("type", bundle.getString("type"));
                    // Saved as draft, the same state the upload path sends to the server.
                    valueObject.put("state", "draft");
                    valueObject.put("comments", bundle.getString("comments"));


                    // The UN_SYNCED status is the difference from the upload path, which stores
                    // the record as SYNCED under the server's id; here the id is whatever the
                    // local create returns.
                    long id = new FMSFeedbackDB(getActivity()).create(valueObject, OEDatabase.SYNC_STATUS.UN_SYNCED);
                    // The cast keeps only the low 32 bits of the long row id.
                    bundle.putInt("id", (int) id);

                    SubmitFeedbackSuccess submitfragment = new SubmitFeedbackSuccess();
                    submitfragment.setArguments(bundle);

                    new AppScope(getActivity()).main().startChildFragment(submitfragment,null,true);


                }catch(Exception Ex){
                    // Any failure, from reading the bundle to the database insert, ends here: no
                    // navigation happens and the user only sees a long toast.
                    aLog.error(Ex);
                    Toast.makeText(getActivity(),"Failed to save locally. Contact Support Team.",Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Uses only the activity; nothing from the bundle is passed to the call.
               PhoneCall.performbSafeCall(getActivity());
            }
        });

        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new SubmitRatingsPage instance starts with submitted false, so opening it with
                // the same bundle runs a fresh upload attempt.
                SubmitRatingsPage submitfragment = new SubmitRatingsPage();
                submitfragment.setArguments(bundle);

                new AppScope(getActivity()).main().startChildFragment(submitfragment,null,true);

            }
        });

        return v;
    }
}
