/*
 * Shows a finished trip: the date, vehicle number, honk count, distance and duration come from the
 * fragment arguments, and the track points and horn events stored under the trip's track id are
 * loaded from two local tables. Once the map is ready, the track is drawn as a polyline, each horn
 * event as a marker, and the camera is fitted to all plotted points. The share button snapshots
 * the map, overlays the details panel's drawing cache, saves the result as a PNG and opens a share
 * chooser. Back presses ask for confirmation, then either return to the home page or go back
 * normally, depending on isTripEnd.
 */
package com.renroza.bsafe.Honk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseGoogleMapView;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.track.FMSUserTrackLogDB;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class HonkMapView extends BaseGoogleMapView {


    public static final Logger aLog = Logger.getLogger(HonkMapView.class.getSimpleName());

    View view;
    private Bundle bundle;
    private Context mContext;
    private View mView;
    /**
     * Read only by the back-press confirmation; true sends the user to a fresh HomePage, false
     * performs an ordinary back navigation.
     */
    public boolean isTripEnd = true;
    protected boolean printOptionEnable = false;
    private Marker horn_marker;
    private Activity act;
    int w, h;
    Bitmap bitmap;
    ByteArrayOutputStream bytearrayoutputstream;
    File file;
    FileOutputStream fileoutputstream;


    protected boolean isSaveClick;


    private HashMap<String, OEDataRow> markers;


    private GLSurfaceView glSurfaceView;
    /**
     * Comes from the "track_id" argument and keys both the track-log query and the horn query.
     */
    int trackid = 0;
    /**
     * Both lists are filled in onCreateView before getMapAsync is registered, so they are already
     * loaded when onMapViewLoaded draws them.
     */
    List<OEDataRow> horns = null;
    List<OEDataRow> tracks = null;

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any failure during setup only shows a toast; the method still returns mView, which stays
        // null if inflation itself failed.
        try {


            mView = inflater.inflate(R.layout.honk_map_view, container, false);
            mContext = getActivity();


            Button navigation_drawer = (Button) mView.findViewById(R.id.navigation_drawer);

            scope.main().AllowQuickSearch(false, null);
            // Hiding and recolouring the action bar is best effort; its exceptions are swallowed
            // so the rest of setup continues.
            try {
                scope.main().getSupportActionBar().hide();
                scope.main().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(FetchColor()));
            } catch (Exception e) {
            }


            navigation_drawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AppScope(mContext).main().mDrawerLayout.openDrawer (Gravity.LEFT);

                }
            });


            bundle = getArguments();

            Date date =OEDate.convertToDate(bundle.getString("start_date"));
            int time = bundle.getInt("trip_duration");
            double distance = bundle.getDouble("trip_distance");
            String horn = bundle.getString("honk_count");
            String vehicleno = bundle.getString("vehicle_no");
            trackid = bundle.getInt("track_id");


            FMSUserTrackLogDB tracklogs = new FMSUserTrackLogDB(getActivity());

            tracks = tracklogs.selectRaw("track_id = " + trackid );

            HornDB horndb = new HornDB(getActivity());

            horns = horndb.selectRaw("track_id =" + trackid);


            TextView txthorn = (TextView) mView.findViewById(R.id.count);
            TextView txtvehicleno = (TextView) mView.findViewById(R.id.textView9);
            TextView txtdist = (TextView) mView.findViewById(R.id.textView4);
            ImageView share = (ImageView) mView.findViewById(R.id.share);
            View mapWithDetails = mView.findViewById(R.id.mapwithdetails);
            // Without the drawing cache, getDrawingCache in the snapshot callback would have no
            // bitmap of the details panel to overlay.
            mapWithDetails.setDrawingCacheEnabled(true);

            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
            String formattedDate = formatter.format(date);
            // trip_duration is in seconds and becomes milliseconds; formatting in GMT shows the
            // elapsed time with no zone shift, e.g. 3725 s gives "01:02:05".
            Date duration = new Date(time * 1000);
            SimpleDateFormat durationFormatter = new SimpleDateFormat("HH:mm:ss");
            durationFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String formattedTime = durationFormatter.format(duration);
            txthorn.setText(horn);
            txtvehicleno.setText("VEHICLE NO. - " + vehicleno + " on " + formattedDate);
            // Distance is shown to two decimals, so 12.3456 displays as "DISTANCE 12.35Km".
            txtdist.setText(
                    "HONKS  |  " + String.format("DISTANCE %.2f",distance) +"Km" +"  |  "+"DURATION " +formattedTime);


            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The callback fires after the map has rendered the snapshot, so the details
                    // bitmap is captured at that moment, not when the share icon is tapped.
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {


                                Bitmap details = mapWithDetails.getDrawingCache();
                                try {
                                    // merge wraps a save IOException in a RuntimeException, so a
                                    // failed save lands in the catch below and shows the failure
                                    // toast.
                                    merge(snapshot, details);

                                    Toast.makeText(mContext.getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext.getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                                }


                        }
                    };
                    // Before the map has arrived there is nothing to snapshot yet.
                    if (map != null)
                        map.snapshot(callback);
                }
            });

            FragmentManager fm = getChildFragmentManager();
            // The map fragment is found through the child fragment manager because it is declared
            // inside this fragment's layout.
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.honkridemap);

            GoogleMapOptions options=new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                    .compassEnabled(false)
                    .rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false);
            SupportMapFragment.newInstance(options);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Stores the map in the inherited field that the share button checks, then
                    // draws the trip.
                    map = googleMap;
                    onMapViewLoaded(map);


                }
            });


            scope.main().setOnBackPressed(new OnBackButtonPressedListener() {

                @Override
                public boolean onBackPressed() {
                    // The callback runs only when the user confirms; dismissing the dialog leaves
                    // the screen as it is.
                    BaseFragment.ShowCancellableAlertDialog(getActivity(), "Exit?", "Are you sure you want to exit Map View?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (isTripEnd) {
                                scope.main().startMainFragment(new HomePage(), false);
                            } else {
                                // The listener clears itself before re-dispatching back, otherwise
                                // the same confirmation dialog would open again.
                                scope.main().setOnBackPressed(null);
                                scope.main().onBackPressed();

                            }
                        }
                    });
                    return false;

                }
            });


        } catch (Exception e) {
            Toast.makeText(getActivity(),"Error : Contact Administrator", Toast.LENGTH_LONG).show();
        }
        return mView;
    }

    /**
     * The canvas uses the larger width and the larger height of the two bitmaps; a 1080x1500
     * snapshot with a 1080x1700 panel gives a 1080x1700 image. The panel is drawn second at the
     * origin, so it covers the snapshot wherever its pixels are opaque.
     */
    public void merge(Bitmap b1, Bitmap b2) {
        try {
            if (b1.getWidth() >= b2.getWidth()) {
                w = b1.getWidth();
            } else {
                w = b2.getWidth();
            }
            // check height of bitmap
            if (b1.getHeight() >= b2.getHeight()) {
                h = b1.getHeight();
            } else {
                h = b2.getHeight();
            }
            // create a bitmap
            Bitmap.Config config = b1.getConfig();
            // getConfig can return null for some bitmap formats, so ARGB_8888 is used in that
            // case.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap newbmp = Bitmap.createBitmap(w, h, config);
            Canvas newCanvas = new Canvas(newbmp);
            mView.findViewById(R.id.RelativeLayout1).getBottom();
            newCanvas.drawBitmap(b1, 0f, 0f, null);
            newCanvas.drawBitmap(b2, 0f, 0f, null);
            saveImage(newbmp);


        } catch (IOException e) {
            e.printStackTrace();
            // the caller's "Image Saved" is for a saved image only
            throw new RuntimeException(e);
        }


    }

    public void saveImage(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG compression is lossless, so the quality value of 40 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        // Each share writes to the same file at the root of external storage, so a later share
        // replaces the earlier image.
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "test.png");
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_TEXT,"#BSafe #HornyBangalore");
        // A file Uri points the share target at the saved PNG, together with the hashtag text.
        Uri path = Uri.fromFile(f);
        share.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(share, "Share Image"));


    }



    @Override
    public String setFragmentTitle() {

        return "MapView";
    }

    /**
     * The track is drawn before the horns, and both append to the shared camerabounds list before
     * it is used to fit the camera.
     */
    @Override
    public void onMapViewLoaded(GoogleMap map) {

        InitializeTrack();
        InitializeHorn();

        AutoZoomCameraBounds();
    }


    double dist = 0;


    /**
     * Points with a latitude or longitude of exactly 0 are treated as having no fix and are
     * neither plotted nor used for bounds.
     */
    private void InitializeHorn() {


        if (camerabounds == null) {
            camerabounds = new ArrayList<LatLng>();
        }

        if (horns != null) {
            try {
                BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.horn_marker);
                for (OEDataRow horn : horns) {
                    // A row that fails to read is logged and skipped, so one bad record does not
                    // stop the other markers.
                    try {

                            double lat = horn.getDouble("latitude");
                            double lng = horn.getDouble("longitude");
                            if (lat != 0 && lng != 0) {
                                camerabounds.add(new LatLng(lat, lng));

                                // The marker is centred on the point, and horn_marker keeps only
                                // the last marker added.
                                horn_marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .icon(bd)
                                        .anchor(0.5f, 0.5f)
                                        .title("horn"));
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        aLog.error(e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Valid points feed both the polyline and the camera bounds; zero coordinates are skipped as
     * in the horn markers.
     */
    private void InitializeTrack() {


        if (camerabounds == null) {
            camerabounds = new ArrayList<LatLng>();
        }
        PolylineOptions polyline = new PolylineOptions();
        polyline.color(Color.parseColor("#00E1FF"));
        polyline.width(20);
        polyline.geodesic(true);

        int points = 0;
        for (OEDataRow oeDataRow : tracks) {

            try {

                double lat = oeDataRow.getDouble("latitude");
                double lng = oeDataRow.getDouble("longitude");
                if (lat != 0 && lng != 0) {
                    camerabounds.add(new LatLng(lat, lng));
                    polyline.add(new LatLng(lat, lng));
                    points++;

                }
            } catch (Exception e) {
                e.printStackTrace();
                aLog.error(e);
            }

        }

        // A line needs at least two points, so a trip with one valid point still counts toward the
        // bounds but draws no polyline.
        if (points > 1) {
            Polyline map_polyline = map.addPolyline(polyline);
            map_polyline.setGeodesic(true);


        }
    }


}
