/*
 * Keeps one shared fused-location client from Google Play Services and turns its fixes into track
 * log entries. getInstance creates the tracker, which connects the client; onConnected then asks
 * for high-accuracy updates every second with a 30 m minimum displacement. Each fix goes into the
 * static _lastknownlocation. While _Track_Id is non-zero, doLocationUpdate filters the fix by
 * distance, time and accuracy, writes accepted fixes to _TrackLogger under that id and passes them
 * to a target fragment that implements TrackRideListener. CheckLocationUpdateStatus is meant to be
 * called repeatedly: it reconnects the client when fixes stop arriving and records null entries
 * for gaps. _TrackDB is never created here, so the caller must assign it.
 */
package com.renroza.bsafe.track;

import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OEDate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.apache.log4j.Logger;

public class BSafeLocationTracker {

    /**
     * The shared instance. NullifyGPSTracker clears it, so the next getInstance builds a fresh
     * tracker.
     */
    private static BSafeLocationTracker _GPSTracker;
    /**
     * The last fix accepted by doLocationUpdate, used as the reference for the distance and
     * timestamp filters. It is static and is reset by stopUsingLocation.
     */
    private static Location _LastUpdatedLocation;
    public static final Logger aLog = Logger.getLogger(BSafeLocationTracker.class
            .getSimpleName());
    /**
     * The newest unfiltered fix: set by the listener, or at construction from the network
     * provider's last fix. It may be null.
     */
    public static Location _lastknownlocation = null;
    public boolean isTrackingEnabled = false;
    /**
     * Zero means no active track. The listener then stores fixes but logs nothing.
     */
    public Integer _Track_Id = 0;
    public FMSUserTrackDB _TrackDB = null;
    public FMSUserTrackLogDB _TrackLogger = null;
    public GoogleApiClient googleApiLocationClient = null;
    /**
     * Fix time in milliseconds. It starts at the current time so that the staleness checks measure
     * from construction until the first fix arrives.
     */
    public long lastlocationupdatedtime = OEDate.getDateTimeInMilis(OEDate
            .getDate());
    LocationRequest locationRequest = null;
    Object LockObject = new Object();
    /**
     * Time of the last null log entry. Its initial zero lets the first qualifying check log one at
     * once.
     */
    long null_location_sent_time = 0;
    protected LocationManager locationManager;
    private final Context mContext;
    private GoogleApiClient.ConnectionCallbacks connectioncallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int cause) {
            Toast.makeText(mContext, "Location Service Suspended",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onConnected(@Nullable Bundle connectionHint) {
            // locationRequest exists only after the first connection. getInstance's
            // already-connected branch relies on that having happened.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000); // desired update interval in
            // milliseconds
            locationRequest.setSmallestDisplacement(30.0f);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiLocationClient, locationRequest, locationListener);
        }
    };
    private Integer _Device_Id = 0;
    private Integer _Current_Beat_Plan_Id = 0;
    private boolean GpsAlertShown = false;
    private GoogleApiClient.OnConnectionFailedListener connectionfailedcallback = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Toast.makeText(mContext, "Location Service Connection Failed",
                    Toast.LENGTH_SHORT).show();
        }
    };
    private BaseFragment targetFragment = null;
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                BSafeLocationTracker._lastknownlocation = loc;
                // This takes the fix's own timestamp, which CheckLocationUpdateStatus compares
                // with the device time from OEDate.
                lastlocationupdatedtime = loc.getTime();
                if (_Track_Id != 0) {
                    doLocationUpdate(mContext);
                }
            }

        }
    };

    @SuppressWarnings("ConstantConditions")
    private BSafeLocationTracker(Context cxt) throws Exception {

        mContext = cxt;
        try {

            // The availability check runs a second time only to put its error code in the message.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
                aLog.error("Google Play Service Unavailable");
                throw new Exception(
                        "Google Play Service Initialization failed. Error code : "
                                + GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(mContext)
                                + ", Please update your google Play Service.");
            }
            googleApiLocationClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectioncallback)
                    .addOnConnectionFailedListener(connectionfailedcallback)
                    .build();
            // connect() returns before the connection completes. Location updates begin in
            // onConnected.
            googleApiLocationClient.connect();
            lastlocationupdatedtime = OEDate
                    .getDateTimeInMilis(OEDate.getDate());

            if (locationManager == null) {
                locationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
            }
            // The settings dialog is requested only when the GPS provider is off and there is no
            // active data network. isNetworkEnabled checks connectivity, not the network location
            // provider.
            if (!isGpsEnabled() && !isNetworkEnabled())  // neither GPS nor
            // network is available
            {
                checkLocationSettings();
            }

            if (_TrackLogger == null) {
                _TrackLogger = new FMSUserTrackLogDB(mContext);
            }
            // This seeds the shared last location from the network provider and replaces any value
            // left by an earlier instance. It may be null.
            _lastknownlocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            aLog.error("LocationTracker(Constructor) Location Service Unavailable"
                    + " : " + ex.getMessage());
            // Only the message is kept, so callers see a plain Exception without the original
            // type.
            throw new Exception(ex.getMessage());
        }
    }

    public static Location getLastKnownLocation() {
        return _lastknownlocation;
    }

    public static void NullifyGPSTracker() {
        _GPSTracker = null;
    }

    /**
     * Returns the shared instance in one of three ways. A first call constructs it. If the client
     * is disconnected, for example after stopUsingLocation, it reconnects, and onConnected then
     * registers updates again. If the client is already connected, it registers the same listener
     * and request once more.
     */
    public static synchronized BSafeLocationTracker getInstance(Context cxt)
            throws Exception {
        if (_GPSTracker == null) {
            _GPSTracker = new BSafeLocationTracker(cxt);
        } else if (!(_GPSTracker.googleApiLocationClient.isConnected())) {
            _GPSTracker.googleApiLocationClient.connect();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    _GPSTracker.googleApiLocationClient,
                    _GPSTracker.locationRequest,
                    _GPSTracker.locationListener);
        }
        return _GPSTracker;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in metres. For
     * example, two points 0.001° of latitude apart on the same meridian give 6371 × 0.001 × π/180
     * ≈ 0.1112 km, which is about 111 m.
     */
    public static double distance_between(Location l1, Location l2) {
        double lat1 = l1.getLatitude();
        double lon1 = l1.getLongitude();
        double lat2 = l2.getLatitude();
        double lon2 = l2.getLongitude();

        double R = 6371; // km
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;

        lat1 = lat1 * Math.PI / 180;
        lat2 = lat2 * Math.PI / 180;

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2)
                * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c * 1000; // output in metres
        return d;
    }

    /**
     * Tries the GPS provider's last fix first, then the best enabled provider for coarse accuracy,
     * if any is enabled. It may still return null.
     */
    public static Location getMyLocation(Context cxt) {
        // Both lookups return only cached last fixes and never request a new one.
        LocationManager lm = (LocationManager) cxt
                .getSystemService(Context.LOCATION_SERVICE);

        Location myLocation = lm
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (myLocation == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = lm.getBestProvider(criteria, true);
            if (provider != null) {
                myLocation = lm.getLastKnownLocation(provider);
            }
        }

        return myLocation;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */

    public boolean isGpsEnabled() {
        // This depends on locationManager, which the constructor sets before it first calls this
        // method.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // An active network counts even when it is not yet connected, because its connected state
        // is not checked.
        boolean isConnected = activeNetwork != null;
        return isConnected;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingLocation() {
        // Removes updates and disconnects but keeps the singleton, so a later getInstance
        // reconnects this same object. Clearing _LastUpdatedLocation lets the next accepted fix
        // skip the distance, time and accuracy filters.
        if (googleApiLocationClient != null && locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiLocationClient, locationListener);
            googleApiLocationClient.disconnect();
            _LastUpdatedLocation = null;
        }
        isTrackingEnabled = false;
    }

    /**
     * The unforced entry point, used by the listener. It works on getBestLocation rather than on
     * the fix passed to the listener.
     */
    public String doLocationUpdate(Context cxt) {
        return doLocationUpdate(getBestLocation(), false, cxt);
    }

    /**
     * Filters run in this order: a null location is dropped, then fixes closer than 20 m, then
     * fixes no newer than the last accepted one, then fixes less accurate than 30 m. The first two
     * are skipped when forced is true. For example, a fix 15 m from the last returns "Within
     * Minimum Distance :15.0…". A later fix 25 m away with accuracy 40 returns "" and is not
     * logged. The returned string gives the reason for a rejection; "" means the fix was either
     * accepted or dropped silently.
     */
    private String doLocationUpdate(Location location, boolean forced, Context cxt) {
        long minDistance = 20;
        if (location == null) {
            return "";
        }
        if (_LastUpdatedLocation != null) {
            double distance = distance_between(location, _LastUpdatedLocation);
            if (distance < minDistance && !forced) {
                return "Within Minimum Distance :" + distance;
            }
            if (location.getTime() <= _LastUpdatedLocation.getTime() && !forced) {
                aLog.error("Timestamp of new location older than last updated location");
                return "Out of Minimum Distance :" + distance;
            }
        }
        // The accuracy limit ignores forced and applies only once a previous fix exists, so the
        // first fix after a reset is always accepted.
        if (location.getAccuracy() > 30.0f && _LastUpdatedLocation != null) {
            return "";
        }
        _LastUpdatedLocation = location;
        // _TrackLogger is created in the constructor, so it is available here.
        _TrackLogger.Log(_LastUpdatedLocation, _Track_Id);
        try {
            // The fix is already logged before the listener runs, so a failing listener only
            // changes the return value to its message.
            if (getTargetFragment() != null
                    && getTargetFragment() instanceof TrackRideListener) {
                TrackRideListener listenerfragment = (TrackRideListener) getTargetFragment();
                listenerfragment.onLocationUpdated(_LastUpdatedLocation);
            }
        } catch (Exception ex) {
            aLog.error(ex);
            return ex.getMessage();
        }
        return "";
    }

    /*
     * falls back to the location manager's last known location when no fused
     * location has been received yet
     */

    public Location getBestLocation() {
        // Prefers the newest fused fix and falls back to the platform's cached fixes. It returns
        // null when neither source has one.
        Location googleLocation = getLastKnownLocation();
        if (googleLocation == null) {
            googleLocation = getMyLocation(mContext);
        }

        return googleLocation;
    }

    public void CheckLocationUpdateStatus() {
        try {
            // The check is recorded first, so every call leaves a mark even if a later step
            // throws.
            _TrackLogger.CheckPerformed(_Track_Id);
            long currenttime = OEDate.getDateTimeInMilis(OEDate.getDate());
            // The elapsed time is in milliseconds and is compared directly with
            // MainActivity.LOCATION_CLIENT_RECONNECT_FREQ_SECS. When it is exceeded, the client
            // reconnects if needed and the track is marked for sync.
            if (currenttime - lastlocationupdatedtime > MainActivity.LOCATION_CLIENT_RECONNECT_FREQ_SECS) {

                if (!googleApiLocationClient.isConnected()) {
                    googleApiLocationClient.connect();
                }
                _TrackDB.UpdateTrackSync(_Track_Id);
            }
            // A null entry needs both no fix received for over 60 s and no accepted fix newer than
            // 60 s. With C as the reconnect constant, such entries are then written at most once
            // every 10·C ms.
            if (currenttime - lastlocationupdatedtime > 60 * 1000
                    && (_LastUpdatedLocation == null || currenttime
                    - _LastUpdatedLocation.getTime() > 60 * 1000)) {
                // to avoid overcrowding the track log, insert a null
                // location only periodically
                if (currenttime - null_location_sent_time > 10
                        * MainActivity.LOCATION_CLIENT_RECONNECT_FREQ_SECS) {
                    null_location_sent_time = currenttime;
                    _TrackLogger.Log(null, _Track_Id);
                }
            }
        } catch (Exception ex) {
            // Failures from the logger, the client or an unassigned _TrackDB are only logged, so
            // this method never throws.
            aLog.error(ex);
        }
    }

    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Asks Play Services whether the device settings can satisfy the location request. If the user
     * can fix them, it shows the system dialog, whose answer comes back to the main activity with
     * REQUEST_CHECK_SETTINGS.
     */
    public void checkLocationSettings() {

        // Built once, then reused: from locationRequest, or before onConnected has made it, from a
        // high-accuracy request like it.
        if (mLocationSettingsRequest == null) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest != null ? locationRequest
                    : LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
            mLocationSettingsRequest = builder.build();
        }

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiLocationClient,
                        mLocationSettingsRequest);

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {

                    // Only the resolvable case is handled. Success and any other status code are
                    // ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    new AppScope(mContext).main(),
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    }
                }

            }
        });
    }

    /**
     * The request code passed to startResolutionForResult, which the main activity's result
     * handling must match.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x2;

    public BaseFragment getTargetFragment() {
        return targetFragment;
    }

    public void setTargetFragment(BaseFragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    /**
     * Implemented by fragments that want each accepted fix. It is called from doLocationUpdate
     * after the fix is logged.
     */
    public interface TrackRideListener {
        public void onLocationUpdated(Location lastlocation);
    }
}
