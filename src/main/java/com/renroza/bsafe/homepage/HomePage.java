/*
 * Shows the tiled home screen. Each of four image tiles checks network connectivity, then GPS, and
 * only then opens its feature fragment as a child of the main activity: ride tracking, feedback
 * vehicle type, panic or honking. onCreateView hides the action bar, wires the drawer button,
 * closes the soft keyboard after layout, and installs a back handler that asks before finishing
 * the activity. All four goto methods follow one pattern: with the GPS provider off they show
 * buildAlertMessageNoGps instead of navigating. drawerMenus contributes a single Home entry that
 * builds a fresh HomePage.
 */
package com.renroza.bsafe.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.renroza.bsafe.Honk.HonkIdentifyVehicle;
import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.feedback.FbVehicleTypePage;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.track.TrackRidePage;
import com.renroza.bsafe.util.ConnectivityHelper;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends BaseFragment {
    private View mView;
    public static final String TAG = HomePage.class.getSimpleName();

    /**
     * A null activity is ignored, so callers may pass getActivity() from a fragment that is no
     * longer attached.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * The argument must be a MainActivity or the cast throws ClassCastException. It then delegates
     * to the Activity overload.
     */
    public static void hideKeyboard(Context mainactivity) {
        hideKeyboard((MainActivity) mainactivity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // scope is kept so that the back handler installed at the end of this method can reach
        // MainActivity later.
        scope = new AppScope(getActivity());
        // Clears any back handler left by a previous fragment. This page's own exit-confirmation
        // handler replaces it near the end of this method.
        scope.main().setOnBackPressed(null);
        mView = inflater.inflate(R.layout.bsafehomepage_tiled, container, false);
        scope.main().AllowQuickSearch(false, null);

        // Any exception from hiding the action bar or setting its background is swallowed, so a
        // missing action bar does not stop the view from being built.
        try {
            scope.main().getSupportActionBar().hide();
            // FetchColor gives a fully transparent colour, so this background draws nothing.
            scope.main().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(FetchColor()));

        } catch (Exception e) {

        }

        final Button navigation_drawer = (Button) mView.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new AppScope is built from the activity at click time rather than reusing the
                // scope field.
                MainActivity activity = new AppScope(getActivity()).main();
                activity.mDrawerLayout.openDrawer(Gravity.LEFT);

            }
        });

        //Start Tracking
        final ImageView lyt_estimate = (ImageView) mView.findViewById(R.id.img_estimate);
        lyt_estimate.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The same gate guards all four tiles. With no connection an alert is shown and
                // nothing opens; with a connection the goto method still applies its own GPS
                // check.
                if(ConnectivityHelper.isConnected(getActivity(), false))
                    gotoTrackMyRide();
                else {
                    ShowAlertDialog(getActivity(), "Network Not Found", "Check your mobile network or WiFi.");
                }
            }
        });

        //Complaint Rating
        final ImageView lyt_complaintrating = (ImageView) mView.findViewById(R.id.img_complaint_rating);
        lyt_complaintrating.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if(ConnectivityHelper.isConnected(getActivity(), false))
                    gotobsafehomepage();
                else {
                    ShowAlertDialog(getActivity(), "Network Not Found", "Check your mobile network or WiFi.");
                }
            }
        });
        //Honking
        final ImageView lyt_honking = (ImageView) mView.findViewById(R.id.img_honking);
        lyt_honking.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if(ConnectivityHelper.isConnected(getActivity(), false))
                    gotoHonkingPage();
                else {
                    ShowAlertDialog(getActivity(), "Network Not Found", "Check your mobile network or WiFi.");
                }
            }
        });
        final ImageView lyt_panic = (ImageView) mView.findViewById(R.id.img_panic);
        lyt_panic.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if(ConnectivityHelper.isConnected(getActivity(), false))
                    gotoPanicPage();
                else {
                    ShowAlertDialog(getActivity(), "Network Not Found", "Check your mobile network or WiFi.");
                }
            }
        });
        // Posted to the view's queue, so the keyboard is hidden after onCreateView returns and the
        // view is attached.
        mView.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(getActivity());
            }
        });
        // The handler always returns true and only shows a dialog. The activity finishes only when
        // the user confirms in that dialog.
        scope.main().setOnBackPressed(new OnBackButtonPressedListener() {
            @Override
            public boolean onBackPressed() {
                ShowCancellableAlertDialog(getActivity(), "Exit bSafe", "Are you sure you want to exit?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scope.main().finish();
                    }
                });
                return true;
            }
        });
        return mView;
    }
    /**
     * Opens TrackRidePage only when the GPS provider is enabled. The bundle carries fixed values
     * (vehicle type rickshaw, state draft, the comment and feedback labels) together with the
     * current date from OEDate and the current OEUser's partner id.
     */
    public void gotoTrackMyRide() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            TrackRidePage trackfrag = new TrackRidePage();
            Bundle bundle = new Bundle();
            bundle.putString("vehicle_type", "rickshaw");
            bundle.putString("comments", "Track My Ride");
            bundle.putString("feedback", "Tracking");
            bundle.putString("write_date", OEDate.getDate());
            bundle.putInt("partner_id", OEUser.current(getActivity()).getPartner_id());
            bundle.putString("state","draft");
            trackfrag.setArguments(bundle);




            new AppScope(getActivity()).main().startChildFragment(trackfrag, null, true);

        }
    }
    /**
     * The dialog cannot be dismissed by tapping outside it. Yes opens the system location settings
     * screen and No only closes the dialog. In neither case does navigation continue, so the user
     * must tap the tile again after turning GPS on.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Opens the feedback vehicle-type page under the same GPS gate as gotoTrackMyRide, passing no
     * arguments.
     */
    public void gotobsafehomepage() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            FbVehicleTypePage fbVehicleTypePage = new FbVehicleTypePage();
            new AppScope(getActivity()).main().startChildFragment(fbVehicleTypePage, null, true);
        }
    }
    public void gotoPanicPage() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            PanicHomepage panicHomepage = new PanicHomepage();
            new AppScope(getActivity()).main().startChildFragment(panicHomepage, null, true);
        }
    }
    public void gotoHonkingPage() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            HonkIdentifyVehicle honkIdentifyVehicle = new HonkIdentifyVehicle();
            new AppScope(getActivity()).main().startChildFragment(honkIdentifyVehicle, null, true);
        }
    }


    /**
     * Alpha 00 in the #AARRGGBB form makes the colour fully transparent.
     */
    @Override
    public int FetchColor() {
        return Color.parseColor("#00000000");
    }

    @Override
    public void raiseSyncFinish(Context context, Intent data) {
        super.raiseSyncFinish(context, data);
        notifyDataChange();
    }

    @Override
    public void requestSync() {

    }

    public void notifyDataChange() {

    }

    @Override
    public Object databaseHelper(Context context) {
        // Returns a new HomeDB on each call, built from the fragment's activity rather than from
        // the context passed in.
        return new HomeDB(getActivity());
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        // Builds a single drawer entry titled Home whose target is a new HomePage carrying
        // home_value "all".
        List<DrawerItem> menu = new ArrayList<>();
        menu.add(new DrawerItem(TAG, "Home", 0, R.drawable.home, homePage("all")));
        return menu;
    }

    /**
     * Builds a separate HomePage instance with its own argument bundle, so calling it leaves this
     * fragment's arguments untouched.
     */
    private Fragment homePage(String value) {
       HomePage home=new HomePage();
        Bundle bundle=new Bundle();
        bundle.putString("home_value",value);
        home.setArguments(bundle);
        return home;
    }

    @Override
    public String setFragmentTitle() {
        return "SELECT OPTION";
    }
}
