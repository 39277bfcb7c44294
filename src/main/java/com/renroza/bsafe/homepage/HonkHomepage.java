/*
 * Runs a honking trip. Opening the page creates a new track record, attaches this fragment to the
 * location tracker and starts a one-second clock. Each horn tap stores a location point tied to
 * the track id, and location updates add to rideDistance and launch a background sync unless one
 * is already running. Ending or cancelling the trip stops the clock, disables horn and undo, and
 * runs AsyncEndTracking, which writes the totals, syncs and opens HonkMapView. The tracker's
 * _Track_Id keys every one of these steps, so StartTrackingService must run before StartTrip sets
 * it.
 */
package com.renroza.bsafe.homepage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.Honk.HonkMapView;
import com.renroza.bsafe.Honk.HornDB;
import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.track.BSafeLocationTracker;
import com.renroza.bsafe.track.FMSUserTrackDB;
import com.renroza.bsafe.track.FMSUserTrackLogDB;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class HonkHomepage extends BaseFragment implements BSafeLocationTracker.TrackRideListener {
    private Context mContext;
    BSafeLocationTracker tracker;
    private Location location;
    /**
     * Horn taps in this trip: raised on each tap, lowered by undo, and stored as honk_count when
     * the track closes.
     */
    int hornCount = 0;
    /**
     * Running sum of distance_between results divided by 1000.0, built up in onLocationUpdated and
     * reset to 0 when a trip starts.
     */
    double rideDistance = 0.0;

    private TextView ride_distance;
    /**
     * Set when an AsyncSyncTrack is constructed and cleared in its onPostExecute, so location
     * updates do not start a new sync while one is in progress.
     */
    boolean ASYNCTRACKSYNC_INPROGRESS = false;
    /**
     * Start point of the next distance segment. It is seeded in StartTrip and replaced on every
     * location update.
     */
    private Location lastupdatedlocation;
    private Marker hornMarker;
    private int seconds = 0;
    private boolean tripStarted = false;
    private String startDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.honk, container, false);
        // mContext holds the activity for the listeners and tasks created below, all of which run
        // after this method returns.
        mContext = getActivity();
        final Button navigation_drawer = (Button) v.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = new AppScope(mContext).main();
                activity.mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        final ImageView horn_click = (ImageView) v.findViewById(R.id.btn_horn);
        final TextView count = (TextView) v.findViewById(R.id.count);


        v.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        horn_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The count rises before the point is stored, and the label shows the new
                    // value straight away.
                    hornCount++;

                    final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                    shake.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The pressed image horn_horn4, set just after the shake starts, is
                            // shown for the length of the animation and swapped back here when it
                            // ends.
                            horn_click.setImageResource(R.drawable.horn_horn3);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.findViewById(R.id.btn_horn).startAnimation(shake);

                    horn_click.setImageResource(R.drawable.horn_horn4);
                    count.setText(Integer.toString(hornCount));
                    AddHornPoint();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final ImageView btn_undo = (ImageView) v.findViewById(R.id.btn_undo);
        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count never goes below 0. Undo also removes the trip's last point stored by
                // AddHornPoint.
                if (hornCount != 0) {
                    hornCount--;
                    count.setText(Integer.toString(hornCount));
                    HornDB horn = new HornDB(mContext);
                    // The subquery picks the highest rowid among this track's rows only, so points
                    // of other tracks are untouched. When the track has no rows, the subquery
                    // gives NULL and nothing is deleted.
                    horn.delete("rowid = (SELECT max(rowid) FROM " + horn.getTableName() + " WHERE track_id = ?)", new String[]{tracker._Track_Id + ""});
                }


            }
        });
        final ImageView hornmap = (ImageView) v.findViewById(R.id.btn_hornmapview);
        // The map button stays disabled until the trip is ended or cancelled, by which time the
        // track holds its final totals.
        hornmap.setEnabled(false);
        final Button endtrip = (Button) v.findViewById(R.id.btn_endtrip);

        final Timer timer = new Timer();
        // Ticks once a second from the start. seconds counts elapsed seconds and is later stored
        // as trip_duration. The clock stops once the page has been left (e.g. through the drawer).
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                android.app.Activity activity = getActivity();
                // getActivity() returns null once the fragment is detached. cancel() then stops
                // this TimerTask, so no further UI updates are posted.
                if (activity == null) {
                    cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = (TextView) v.findViewById(R.id.textView4);

                        // Treating seconds as milliseconds since the epoch in GMT lets HH:mm:ss
                        // show elapsed time, so 3725 seconds is shown as 01:02:05. Both the
                        // calendar and the formatter use GMT, so the device time zone adds no
                        // offset.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                        cal.setTimeInMillis(seconds * 1000);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String formattedDate = formatter.format(cal.getTime());
                        tv.setText("Times in " + formattedDate + " minutes");
                        // Incremented after the display, so the first tick shows 00:00:00.
                        seconds++;
                    }
                });
            }
        }, 0, 1000);

        // end trip button click listener
        endtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowYesNoAlertDialog(getActivity(), "End Trip", "Are you sure you want to End the Trip?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling the timer first freezes seconds before closeTrack
                                // stores it. Horn and undo are disabled so no point is added to or
                                // removed from the closing track.
                                timer.cancel();
                                horn_click.setEnabled(false);
                                btn_undo.setEnabled(false);
                                hornmap.setEnabled(true);
                                new AsyncEndTracking(mContext).execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

            }
        });

        scope.main().setOnBackPressed(new OnBackButtonPressedListener() {
            @Override
            public boolean onBackPressed() {
                ShowYesNoAlertDialog(getActivity(), "Cancel Trip?",
                        "Are you sure you want to cancel your trip?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                timer.cancel();
                                horn_click.setEnabled(false);
                                btn_undo.setEnabled(false);
                                hornmap.setEnabled(true);
                                new AsyncEndTracking(mContext).execute();
                                // The cancel path runs the same ending steps as End Trip, then
                                // starts a new HomePage without waiting for AsyncEndTracking to
                                // finish.
                                new AppScope(mContext).main().startMainFragment(new HomePage(), false);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                return false;
            }
        });

        hornmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                starthonkmapview();
            }
        });

        // The order matters: StartTrackingService assigns tracker, and StartTrip relies on it to
        // set the track id. Any exception escaping these steps shows a toast and calls the
        // activity's onBackPressed.
        try {
            location = BSafeLocationTracker.getInstance(getActivity()).getBestLocation();
            StartTrackingService();
            try {
                // The analytics event is sent only when a tracker is set. A failure to send shows
                // a toast but does not stop the trip from starting.
                if (MainActivity.mTracker != null) {
                    MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("TrackRide").setAction("Started").build());
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
            StartTrip();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error : Contact Administrator", Toast.LENGTH_LONG).show();
            scope.main().onBackPressed();
        }
        return v;
    }


    /**
     * Reads a location through HornDB.GetLocation and stores it under the current track id, so
     * tracker must already hold the id set by StartTrip.
     */
    private void AddHornPoint() throws Exception {
        HornDB horn = new HornDB(mContext);
        OEValues values = horn.GetLocation();
        values.put("track_id", tracker._Track_Id);
        horn.create(values);
    }


    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "Honk";
    }

    /**
     * Records startDate, creates a track and puts its id on tracker, then registers this fragment
     * for location callbacks. If any of that fails an alert is shown, but the distance state is
     * still reset: location and lastupdatedlocation take the tracker's best location and
     * rideDistance goes to 0.
     */
    private void StartTrip() {
        try {
            startDate = OEDate.getDate();
            int trackid = CreateTrack();
            tracker._Track_Id = trackid;

            tracker.setTargetFragment(this);
        } catch (Exception e) {
            ShowAlertDialog(getActivity(), "Error", "Failed to start tracking. Contact support team");
        }
        //Start Measuring Distance
        location = tracker.getBestLocation();
        lastupdatedlocation = location;
        rideDistance = 0;

        tripStarted = true;
    }

    /**
     * CreateNew with "honk" makes the track row and returns its id, which keys every horn point,
     * the undo delete and the closing update.
     */
    private int CreateTrack() {
        FMSUserTrackDB fmstrackingdb = new FMSUserTrackDB(mContext);
        int _Track_Id = fmstrackingdb.CreateNew("honk");

        return _Track_Id;
    }

    /**
     * Called from AsyncEndTracking.doInBackground, so it runs off the UI thread. Location use is
     * stopped and this fragment is detached from the tracker before closeTrack writes the totals.
     */
    private void EndTracking() {
        tracker.stopUsingLocation();
        tracker.setTargetFragment(null);
        closeTrack();
        try {
            if (MainActivity.mTracker != null) {
                MainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TrackRide")
                        .setAction("Ended").build());
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error 1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the end date, honk count, ride distance, elapsed seconds and vehicle number onto the
     * row of tracker._Track_Id, using their values at the moment of the call.
     */
    private void closeTrack() {
        FMSUserTrackDB trackingdb = new FMSUserTrackDB(mContext);
        OEValues values = new OEValues();
        String vehicleNO = getVehicleno();
        values.put("end_date", OEDate.getDate());
        values.put("honk_count", hornCount);
        values.put("trip_distance", rideDistance);
        values.put("trip_duration", seconds);
        values.put("vehicle_no", vehicleNO);
        trackingdb.update(values, tracker._Track_Id.intValue());
    }

    /**
     * Assigns tracker and resets rideDistance. When GPS is off it calls checkLocationSettings, and
     * onCreateView goes on to StartTrip whatever the GPS state.
     */
    private void StartTrackingService() {
        try {
            tracker = BSafeLocationTracker.getInstance(getActivity());
            rideDistance = 0;
            if (tracker.isGpsEnabled() == false) {
                tracker.checkLocationSettings();
            }
        } catch (Exception e) {
            ShowAlertDialog(mContext, "Route Initialize Failed", "Error tracking your trip. Contact support team.");
        }

    }

    /**
     * Passes the trip totals as they are at the time of the call. honk_count is sent as a String,
     * while trip_duration and track_id are sent as ints.
     */
    public void starthonkmapview() {
        HonkMapView honkmapview = new HonkMapView();
        Bundle bundle = new Bundle();
        bundle.putInt("track_id", tracker._Track_Id);
        bundle.putString("honk_count", String.valueOf(hornCount));
        bundle.putString("start_date", startDate);
        bundle.putDouble("trip_distance", rideDistance);
        bundle.putInt("trip_duration", seconds);
        bundle.putString("vehicle_no", getVehicleno());
        honkmapview.setArguments(bundle);
        new AppScope(mContext).main().startChildFragment(honkmapview, null, false);
    }

    /**
     * Reads vehicle_no from the arguments this fragment was created with. getArguments() must not
     * be null, and a missing key yields null.
     */
    public String getVehicleno() {
        Bundle bundle = getArguments();
        String vehicleno = bundle.getString("vehicle_no");
        return vehicleno;
    }


    /**
     * The first update after StartTrip measures from the best location read there; if that
     * location was null, the first update only becomes the new start point. The result of
     * distance_between is divided by 1000.0, so a return of 250 adds 0.25 to rideDistance, while
     * the toast shows the undivided value.
     */
    @Override
    public void onLocationUpdated(Location UpdatedLocation) {

        if (lastupdatedlocation != null)
            rideDistance += BSafeLocationTracker.distance_between(lastupdatedlocation, UpdatedLocation) / 1000.0;

        Toast.makeText(mContext, "location updated : " + (lastupdatedlocation == null ? 0 : BSafeLocationTracker.distance_between(lastupdatedlocation, UpdatedLocation)), Toast.LENGTH_LONG).show();
        lastupdatedlocation = UpdatedLocation;
        if (ASYNCTRACKSYNC_INPROGRESS == false)
            new AsyncSyncTrack(mContext).execute();
    }


    /**
     * Syncs the track table and then the track log table on a background thread. The constructor
     * sets ASYNCTRACKSYNC_INPROGRESS on the calling thread before execute() runs, and
     * onPostExecute clears it whether doInBackground returned true or false.
     */
    public class AsyncSyncTrack extends AsyncTask<Boolean, Boolean, Boolean> {
        Context mContext = null;

        AsyncSyncTrack(Context context) {
            mContext = context;
            ASYNCTRACKSYNC_INPROGRESS = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Boolean... booleen) {
            try {
                new FMSUserTrackDB(mContext).performSync(mContext);
                new FMSUserTrackLogDB(mContext).performSync(mContext);
            } catch (Exception ex) {
                // An exception in the first sync skips the second. The false result is not read in
                // onPostExecute.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ASYNCTRACKSYNC_INPROGRESS = false;

        }
    }

    /**
     * Shows a progress dialog, runs EndTracking on a background thread, and then finishes on the
     * UI thread.
     */
    public class AsyncEndTracking extends AsyncTask<Boolean, Boolean, Boolean> {
        private ProgressDialog pd;

        Context mContext = null;

        AsyncEndTracking(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mContext);
            pd.setTitle("Stopping Track");
            pd.setMessage("Closing the track . . .");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleen) {
            try {
                EndTracking();
            } catch (Exception ex) {
                // A failure returns false, yet onPostExecute carries on in the same way as on
                // success.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // onPostExecute runs on the UI thread. It hides the progress dialog, starts a final
            // sync whatever the flag says, and then opens the map with the closed trip's totals,
            // unless the page is gone (a trip cancelled with back has opened the home page).
            if (pd != null)
                pd.dismiss();
            new AsyncSyncTrack(mContext).execute();
            if (isAdded())
                starthonkmapview();
        }
    }
}
