/*
 * Base fragment that shows a Google map and gives subclasses a hook once it is ready. onCreateView
 * inflates the layout and records the best known location. It then asks the map fragment for the
 * map asynchronously. When the map arrives, the camera is centred and onMapViewLoaded(map) is
 * called. CreateMarker and AutoZoomCameraBounds share camerabounds: each placed marker adds its
 * point, and the zoom then fits every stored point. Both use map, so they must run only after
 * onMapViewLoaded has fired.
 */
package com.renroza.bsafe.base;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.track.BSafeLocationTracker;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGoogleMapView extends BaseFragment implements GoogleMapInterface{

	public static final String TAG = BaseGoogleMapView.class.getSimpleName();

    private View mView ;
    /**
     * Null until onMapReady assigns it.
     */
    protected GoogleMap map ;
    protected List<Marker> markersList;
    private Location location;
    /**
     * Collects the position of each marker placed, so AutoZoomCameraBounds can fit them all.
     */
    protected List<LatLng> camerabounds ;
    
	@Override
	public View onCreateView ( final LayoutInflater inflater, final ViewGroup container,
							   Bundle savedInstanceState) {
		try{

			scope.main().setTitle(getTitle());

            mView = inflater.inflate(R.layout.fragemt_googlemap,
                    container, false);

            // Read once here and used later, when the map callback runs.
            location = BSafeLocationTracker.getInstance( getActivity()).getBestLocation() ;

            markersList = new ArrayList<Marker>();
            camerabounds = new ArrayList<LatLng>();

            //Map
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getChildFragmentManager().findFragmentById( R.id.map) ;

            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                    .compassEnabled(false)
                    .rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false);
            SupportMapFragment.newInstance(options);

            // The callback runs after onCreateView returns, so map is still null when this method
            // finishes.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap ;

                    map.setMyLocationEnabled(true);

                    // With a known location the map zooms to street level (15). Otherwise it falls
                    // back to a fixed point at a wider zoom (7).
                    if (location != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f));
                    } else {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.968124, 77.654259), 7.0f));
                    }

                    // Subclasses get the map only after the initial camera move has started.
                    onMapViewLoaded(map);

                }
            });
			
		} catch (Exception e) {
			// Any failure during setup shows a toast and leaves the screen.
			Toast.makeText(getActivity(), "Error : Contact Administrator", Toast.LENGTH_LONG).show();
			scope.main().onBackPressed();
		}	
		
		// Null when inflation failed before mView was assigned.
		return mView;
	}
	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		// This map screen adds no drawer entries.
		return null;
	}

    public Marker CreateMarker( OEDataRow data ) {

        // Stays null when the row is skipped, so callers get null for rows without coordinates.
        Marker marker =  null;

        if (camerabounds == null)
            camerabounds = new ArrayList<LatLng>();

        // These zeros double as the "no position" value if reading the row fails.
        double Latitude = 0.0 , Longitude = 0.0 ;
        String locationName = "";

        try {

            Latitude = data.getDouble( db().getLatitudeKey() );
            Longitude = data.getDouble( db().getLongitudeKey() );
            locationName = data.getString( db().getNameKey() );
        } catch(Exception e1) {
            Toast.makeText(getActivity(), "CreateMarker():Error Fetching LatLng & Name" , Toast.LENGTH_SHORT).show();

        }

        // A row where either coordinate is 0, including one whose read failed, gets no marker and
        // no bounds point.
        if ( Latitude != 0 && Longitude != 0 ) {
            camerabounds.add(new LatLng(Latitude, Longitude));
            marker = this.map.addMarker(new MarkerOptions()
                    .position(new LatLng(Latitude, Longitude))
                    .title(locationName));
        }

        return marker ;

    }

    public void AutoZoomCameraBounds ( ) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : camerabounds) {
            builder.include(point);
        }

        if (camerabounds.size() > 0) {
            // Skipped when no points were collected, since LatLngBounds.Builder.build() throws
            // when it has no points. The 50 is edge padding in pixels.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
    }
}
