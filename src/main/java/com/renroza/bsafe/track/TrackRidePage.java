/*
 * Shows a map screen that records a ride. The user can pick a destination through Places
 * autocomplete to get a route and a distance, time and fare estimate, then start a trip; starting
 * creates a track record and attaches this fragment to the shared BSafeLocationTracker. Each
 * location update the tracker delivers extends the red trail, moves the vehicle marker, adds to
 * the running distance and fare, refits the camera and triggers a background sync of track data.
 * Ending the trip closes the track record on a background task and offers feedback, and backing
 * out ends tracking and returns home. The map, the tracker and the camera-bounds list are shared
 * by all of these paths.
 */
package com.renroza.bsafe.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.GoogleMapInterface;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.feedback.FbVehicleTypePage;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackRidePage extends BaseFragment implements GoogleMapInterface, BSafeLocationTracker.TrackRideListener
{
	Context mContext;
	
	private Bundle bundle;
	View mView;
	private GoogleMap map;
	private Polyline mPolyLine;
	private Marker vehicle_marker;
	private GoogleApiClient mGoogleApiClient;
	private AutoCompleteTextView mAutocompleteView;
	private PlaceAutocompleteAdapter mplaceAdapter;
	private TextView ride_fare,ride_distance,est_ride_fare,est_ride_distance,est_ride_time;
	private LinearLayout fare_distance_layout,est_fare_distance_layout,destinationlayout;
	/**
	 * Destination chosen from autocomplete; (0,0) means none is selected, and CalculateEstimates
	 * rejects it.
	 */
	private LatLng selectedDestination;
	
	private Marker startMarker,destinationmarker;
	/**
	 * Blue route to the destination drawn by drawPath; it is removed before each redraw and when
	 * the destination is cleared.
	 */
	private Polyline estimatedRoutePolyline;
	/**
	 * Set by FetchEstimateRoute in metres, then divided in place so it holds kilometres once the
	 * task finishes.
	 */
	private double estimated_distance;
	private String estimated_duration;
	
	/**
	 * Every point the camera should keep in view: the start fix, the destination and each vehicle
	 * position. AutoZoomCameraBounds fits the camera to all of them.
	 */
	List<LatLng> camerabounds;
	private int seconds = 0;
	/**
	 * Wall-clock millis when StartTrip ran; CloseTrack subtracts it to get the trip duration.
	 */
	private long tripStartTime = 0;
	/**
	 * Guard shared by the fragment and AsyncSyncTrack so that only one sync runs at a time; it is
	 * checked before launching a task and again inside it.
	 */
	boolean ASYNCTRACKSYNC_INPROGRESS = false;
	/**
	 * Accumulated distance in kilometres, built from the gaps between successive location fixes.
	 */
	double rideDistance = 0;
	/**
	 * lastupdatedlocation is the previous fix the next distance increment is measured from;
	 * StartTrip seeds it with the start fix.
	 */
	private Location location,lastupdatedlocation = null;
	BSafeLocationTracker tracker;
	/**
	 * Minimum fare; onLocationUpdated resets it to this value before applying the per-kilometre
	 * rate.
	 */
	private double rideFare = 25;
	/**
	 * Switches the main button and the back handler between the start path and the end/cancel
	 * path.
	 */
	private boolean tripStarted = false;
	
	public TrackRidePage()
	{
		// Seeds the "no destination" sentinel so CalculateEstimates never reads a null field.
		this.selectedDestination = new LatLng(0,0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		this.bundle = this.getArguments();
		this.mContext = this.getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		try
		{
			// The whole view setup sits in one try block; any exception shows a toast and leaves
			// the page through the main activity's back handling.
			this.scope.main().setTitle(this.getTitle());
			this.mView = inflater.inflate(R.layout.track_ride, container, false);

			
			
			
			
			
			
			Button navigation_drawer = (Button) this.mView.findViewById(R.id.navigation_drawer);
			navigation_drawer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					new AppScope(mContext).main().mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			});
			
			this.fare_distance_layout = (LinearLayout) this.mView.findViewById(R.id.fare_distance_layout);
			this.ride_fare = (TextView) this.mView.findViewById(R.id.ride_fare);
			this.ride_distance = (TextView) this.mView.findViewById(R.id.ride_distance);
		
			this.est_ride_fare = (TextView) this.mView.findViewById(R.id.est_ride_fare);
			this.est_ride_distance = (TextView) this.mView.findViewById(R.id.est_ride_distance);
			this.est_ride_time = (TextView) this.mView.findViewById(R.id.est_ride_time);
			this.est_fare_distance_layout = (LinearLayout) this.mView.findViewById(R.id.est_fare_distance_layout);
			
			//Setting Digital Font
			Typeface digital = Typeface.createFromAsset(mContext.getAssets(),"fonts/digit.TTF");
			this.ride_fare.setTypeface(digital);
			this.ride_distance.setTypeface(digital);
			this.est_ride_fare.setTypeface(digital);
			this.est_ride_distance.setTypeface(digital);
			this.est_ride_time.setTypeface(digital);
			
			this.mAutocompleteView = (AutoCompleteTextView) this.mView.findViewById(R.id.destination_autocomplete);
			this.destinationlayout = (LinearLayout) this.mView.findViewById(R.id.destination_layout);
			
			this.mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
			ImageButton clearButton = (ImageButton) mView.findViewById(R.id.destination_clear);
			clearButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clearing resets the estimate panel and route and drops the destination from
					// the camera bounds, so the refit only covers the start and vehicle points.
					// LatLng compares by value, so remove finds the same position that was added.
					mAutocompleteView.setText("");
					est_fare_distance_layout.setVisibility(View.GONE);
					
					if(estimatedRoutePolyline != null)
					{
						estimatedRoutePolyline.remove();
					}
					
					if(destinationmarker != null)
					{
						camerabounds.remove(destinationmarker.getPosition());
						destinationmarker.remove();
					}
					
					AutoZoomCameraBounds();
				}
			});
			
			
			// Initial fix, used only to centre the map when it becomes ready.
			this.location = BSafeLocationTracker.getInstance(getActivity()).getBestLocation();
			
			
			// Places API client; the destination field is shown once it connects
			this.mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
				{
					@Override
					public void onConnectionSuspended(int i) {}
					
					@Override
					public void onConnected(Bundle bundle)
					{
						// The destination field stays hidden until the client connects, and the
						// adapter is created only here. As a result, mAutocompleteClickListener
						// can rely on mplaceAdapter being set, because no suggestions can be
						// clicked before this point.
						destinationlayout.setVisibility(View.VISIBLE);
						
						mplaceAdapter = new PlaceAutocompleteAdapter(getActivity(), mGoogleApiClient, null);
						mAutocompleteView.setAdapter(mplaceAdapter);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
				{
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {}
				})
				.build();
			
			this.mGoogleApiClient.connect();

			
			
			// Must run before getMapAsync: the map-ready callback reaches initializeMap, which
			// reads this.tracker and expects camerabounds and fare_distance_layout to already be
			// set up.
			this.StartTrackingService();			
			
			final SupportMapFragment mapFragment = ((SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.trackridemap));
			GoogleMapOptions mapoptions = new GoogleMapOptions();
			mapoptions.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false).rotateGesturesEnabled(false).tiltGesturesEnabled(false);
			SupportMapFragment.newInstance(mapoptions);
			
			// Analytics failures are swallowed so they cannot abort the screen setup.
			try{
                 if(MainActivity.mTracker!=null)
                 {
                     MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("TrackRide").setAction("Started").build());
                 }
            }catch(Exception e){}
			
			
			mapFragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					map = googleMap;
					map.setMyLocationEnabled(true);
					
					if(location != null)
					{
						// First centring at zoom 15; onMapViewLoaded then re-animates to a tilted
						// view from the tracker's best location.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f));	
					}
					
					onMapViewLoaded(map);
				}
			});
			
			
			
		
			final Button start_end_track = (Button) this.mView.findViewById(R.id.btn_startendtrack);
			start_end_track.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// A single button toggles between starting and ending; each action asks for
					// confirmation first, and the label switches only after StartTrip has run.
					if(tripStarted == false)
					{
						ShowCancellableAlertDialog(getActivity(), "Start Trip", "Are you sure you want to start the trip?", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								StartTrip();
								start_end_track.setText("END TRIP");
							}
						});
					}
					else
					{
						ShowCancellableAlertDialog(getActivity(), "End Trip", "Are you sure you want to end the trip?", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// Ending runs on an AsyncTask so that the progress dialog can be
								// shown while the track is closed.
								new AsyncEndTracking(mContext).execute();
							}
						});
					}
				}
			});

			
			this.scope.main().setOnBackPressed(new OnBackButtonPressedListener()
			{
				@Override
				public boolean onBackPressed()
				{
					// A running trip is cancelled only after confirmation; without a trip,
					// tracking stops and the app goes home immediately. Both branches return false
					// from the listener.
					if(tripStarted)
					{
						ShowCancellableAlertDialog(getActivity(), "Cancel Trip?", "Are you sure you want to cancel your trip?", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								EndTracking();
								new AppScope(mContext).main().startMainFragment(new HomePage(), false);
							}
						});
					}
					else
					{
						EndTracking();
						new AppScope(getActivity()).main().startMainFragment(new HomePage(), false);
					}
					return false;
				}
			});
		}
	
		catch(Exception ex)
		{
			Toast.makeText(getActivity(), "Error : Contact Administrator", Toast.LENGTH_LONG).show();
			this.scope.main().onBackPressed();
		}
		return this.mView;
	}
	
	
	private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Resolves the clicked prediction to a Place to obtain its coordinates, then hides the
			// keyboard and starts the estimate. The PlaceBuffer is released on both success and
			// failure.
			final AutocompletePrediction item = mplaceAdapter.getItem(position);
			final String placeId = item.getPlaceId();
			item.getPrimaryText(null);

			com.google.android.gms.common.api.PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(new ResultCallback<PlaceBuffer>()
			{
				@Override
				public void onResult(PlaceBuffer places)
				{
					if (places.getStatus().isSuccess() && places.getCount() > 0)
					{
						final Place myPlace = places.get(0);
						selectedDestination = myPlace.getLatLng();
						
					     View view = getActivity().getCurrentFocus();
					        if (view != null) {
					            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					        }
					        
						CalculateEstimates();
					}
					else
					{
						Toast.makeText(getActivity(), "Location not available for this place", Toast.LENGTH_LONG).show();
						// Resets to the sentinel so a stale destination is not reused after a
						// failed lookup.
						selectedDestination = new LatLng(0,0);
					}
					places.release();
				}
			});
		}
	};
	
	private void CalculateEstimates()
	{
		// Both coordinates must be non-zero, so a place lying exactly on the equator or the prime
		// meridian is treated as "no destination".
		if(selectedDestination.latitude != 0 && selectedDestination.longitude != 0)
		{
			//Removing old markers
			if(destinationmarker != null)
			{
				// The previous destination marker is replaced rather than stacked, and its
				// position is dropped from the camera bounds.
				destinationmarker.remove();
				camerabounds.remove(destinationmarker.getPosition());
			}
			
			destinationmarker = map.addMarker(new MarkerOptions().position(selectedDestination).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end)).title("Destination"));
			camerabounds.add(selectedDestination);
			
			// These bounds cover only the route's two ends, unlike AutoZoomCameraBounds, which
			// covers every tracked point.
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			bounds.include(selectedDestination);
			
			// Once the trip is running, the estimate is measured from the start marker instead of
			// the current position; a trip started without a fix has no start marker.
			if(tripStarted == true && startMarker != null)
			{
				new FetchEstimateRoute(getActivity(), 
						new LatLng(startMarker.getPosition().latitude, startMarker.getPosition().longitude) ,
						selectedDestination
						).execute();
				
				bounds.include(startMarker.getPosition());
			}
			else
			{
				// Before a trip starts, the estimate begins at the tracker's current best fix. If
				// there is none, the method returns after the destination marker was added but
				// without a route or a camera move.
				this.location = this.tracker.getBestLocation();
				if(location == null)
				{
					Toast.makeText(getActivity(), "Current location not available", Toast.LENGTH_SHORT).show();
					return;
				}
				new FetchEstimateRoute(getActivity(),
						new LatLng(location.getLatitude(), location.getLongitude()),
						selectedDestination
						).execute();
				bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
			}
			
			// 50 is the padding in pixels around the bounds.
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		}
		else
		{
			Toast.makeText(getActivity(), "Invalid Location Selected", Toast.LENGTH_SHORT).show();
		}
		
		
		
		
		
		
	}
	
	
	void initializeMap()
	{
	        // Zoom 15.5 with a 25-degree tilt and north-up bearing; nothing happens if the tracker
	        // has no fix yet.
	        this.location = this.tracker.getBestLocation();
	        
	        if(location != null)
	        {
		        final CameraPosition currentloc = new CameraPosition.Builder()
		        .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15.5f).bearing(0).tilt(25f).build();
		        
		        map.animateCamera(CameraUpdateFactory.newCameraPosition(currentloc));
	        }
	}
	
	/**
	 * Fits the camera to every point in camerabounds. An empty list is skipped, because building
	 * LatLngBounds with no points would throw.
	 */
	public void AutoZoomCameraBounds()
	{
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for(LatLng point : camerabounds)
		{
			bounds.include(point);
		}
		
		if(camerabounds.size() > 0)
		{
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		}
	}
	
	/**
	 * Scales by 10^places, rounds to the nearest long and scales back. For example, round(3.14159,
	 * 2) gives 314.159, then 314, then 3.14. Negative places throws.
	 */
	public static double round(double value, int places) 
	{
		if (places < 0) throw new IllegalArgumentException();
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

    /**
     * Called by the tracker only after StartTrip has attached this fragment. The first call after
     * a start measures from the start fix that StartTrip stored in lastupdatedlocation.
     */
    @Override
    public void onLocationUpdated(Location UpdatedLocation)
    {
		if(lastupdatedlocation != null)
		{
			// The tracker's distance is divided by 1000 so rideDistance matches the "KM" shown.
			this.rideDistance += (BSafeLocationTracker.distance_between(lastupdatedlocation, UpdatedLocation))/1000;
		}
        this.lastupdatedlocation = UpdatedLocation;
        
        this.ride_distance.setText(round(rideDistance, 2) + " KM");
		// Flat 25 up to 1.9 km, otherwise 13 per km on the whole distance. For example, 1.5 km
		// gives 25 and 3 km gives 39.
		this.rideFare = 25;
		if(rideDistance > 1.9)
		{
			rideFare = (rideDistance * 13);
		}
		
		this.ride_fare.setText("RS " + round(rideFare, 2));
		
        
		if(this.map!= null)
		{
			if(mPolyLine != null)
			{
				// Appends to the existing trail. The polyline is created here only if StartTrip
				// had no valid fix to draw one from.
				List<LatLng> points = mPolyLine.getPoints();
				points.add(new LatLng(UpdatedLocation.getLatitude(),UpdatedLocation.getLongitude()));
				mPolyLine.setPoints(points);
			}
			else
			{
				PolylineOptions polyline = new PolylineOptions();
				polyline.color(Color.RED);
				polyline.add(new LatLng(UpdatedLocation.getLatitude(),UpdatedLocation.getLongitude()));
				mPolyLine = map.addPolyline(polyline);
			}
			
			if(this.vehicle_marker != null)
			{
				this.vehicle_marker.setPosition(new LatLng(UpdatedLocation.getLatitude(),UpdatedLocation.getLongitude()));
			}
			else
			{
				BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.rickshaw_marker);
		        this.vehicle_marker = map.addMarker(new MarkerOptions().position(new LatLng(UpdatedLocation.getLatitude(),UpdatedLocation.getLongitude())).icon(bd).title("Current"));
			}
			
			
			//Start TO Current Location Zoom
			this.camerabounds.add(this.vehicle_marker.getPosition());
			this.AutoZoomCameraBounds();
		}
		
		// Skips launching a new sync while one is still running; updates that arrive during a sync
		// do not queue another.
		if(ASYNCTRACKSYNC_INPROGRESS == false)
		{
			new AsyncSyncTrack(mContext).execute();
		}
		
    }

    
	/**
	 * Runs on the end-trip background task and from the back handler. It stops location updates
	 * and detaches this fragment so no more onLocationUpdated calls arrive.
	 */
	private void EndTracking()
	{
		//Stop Tracking Resources
		tracker.stopUsingLocation();
		tracker.setTargetFragment(null);
		// Only a trip started on this page is closed; then the tracker logs to no trip until the next.
		if(tripStarted)
		{
			this.CloseTrack();
		}
		// Cleared after CloseTrack, which uses the id to pick the record to update.
		tracker._Track_Id = 0;
        try{
                 if(MainActivity.mTracker!=null)
                 {
                     MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("TrackRide").setAction("Ended").build());
                 }
            }catch(Exception e){}
	}
	
    /**
     * Writes the trip summary into the record created by CreateTrack. The end time is formatted in
     * GMT as yyyy-MM-dd HH:mm:ss, and the duration is whole seconds since StartTrip; for example,
     * 754000 ms gives 754.
     */
    private void CloseTrack()
    {
        FMSUserTrackDB trackingdb = new FMSUserTrackDB(mContext);
        
        SimpleDateFormat dftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dftime.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date today = Calendar.getInstance().getTime();
        
        OEValues values = new OEValues();
        values.put("end_date", dftime.format(today));
        seconds = (int) ((System.currentTimeMillis() - tripStartTime) / 1000);
        values.put("trip_duration", seconds);
        values.put("trip_distance", this.rideDistance);
        values.put("vehicle_no", "UNSPECIFIED");
        // The stored fare is the day fare; the 1.5 night multiplier is applied only in the
        // end-of-trip dialog.
        values.put("trip_fare",round(rideFare, 2));
        
        trackingdb.update(values, this.tracker._Track_Id);
    }
    
	private void StartTrackingService()
	{
		try
		{
			this.tracker = BSafeLocationTracker.getInstance(getActivity());
			this.camerabounds = new ArrayList<LatLng>(); 
			this.rideDistance = 0;
			// Makes the live fare and distance panel visible even before a trip starts.
			this.fare_distance_layout.setVisibility(View.VISIBLE);
			if(tracker.isGpsEnabled() == false)
			{
				// Asks the tracker to prompt for location settings when GPS is off; tracking setup
				// continues either way.
				tracker.checkLocationSettings();
			}
		}
		catch(Exception ex)
		{
			ShowAlertDialog(mContext, "Route Initialize Failed", "Error tracking your trip. Contact support team.");
		}
	}
	
	public void StartTrip()
	{
		try
		{
			// Creates the track row and hands its id to the tracker, then registers this fragment
			// for updates. If this fails an alert is shown, but the markers and trip state below
			// are still set up.
			int trackid = CreateTrack();
	        this.tracker._Track_Id = trackid;
	        this.tracker.setTargetFragment(this);
		}
		catch(Exception ex)
		{
			ShowAlertDialog(getActivity(), "Error", "Failed to start tracking. Contact support team.");
		}
		
		//Updating Start Location on Map
		this.location = this.tracker.getBestLocation();
		// Seeds the previous fix so that the first tracker update adds only the distance from the
		// start point.
		this.lastupdatedlocation = location;
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.marker_start);
		
		// Markers and the initial trail are drawn only for a non-null fix with non-zero
		// coordinates; otherwise onLocationUpdated creates the trail and the vehicle marker later.
		if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0)
		{
			//Adding Marker
			this.startMarker = map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(bd).title("Start"));
			this.camerabounds.add(new LatLng(location.getLatitude(), location.getLongitude()));
	        
			//Adding Vehicle
	        bd = BitmapDescriptorFactory.fromResource(R.drawable.rickshaw_marker);
	        this.vehicle_marker = map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(bd).title("Current"));
	           
	        //Adding Trip Route
	        PolylineOptions polyline = new PolylineOptions();
	        polyline.color(Color.RED);
	        polyline.add(new LatLng(location.getLatitude(), location.getLongitude()));
	        this.mPolyLine = map.addPolyline(polyline);
	        
	        //Start TO Current Location Zoom
	        this.AutoZoomCameraBounds();
		}
		
        //Initialize the trip
        this.rideDistance = 0;
        this.tripStartTime = System.currentTimeMillis();
		this.tripStarted = true;
		// Pushes the newly created track record to the server right away instead of waiting for
		// the first location update.
		new AsyncSyncTrack(mContext).execute();
	}
	
	private int CreateTrack()
	{
		FMSUserTrackDB trackingdb = new FMSUserTrackDB(mContext);
		// The "estimate" argument is passed straight through to FMSUserTrackDB.CreateNew, which
		// returns the new record's id.
		return trackingdb.CreateNew("estimate");
	}
	
	@Override
	public int FetchColor()
	{
		// Fully transparent colour, so the fragment adds no tint of its own.
		return Color.parseColor("#00000000");
	}

	@Override
	public Object databaseHelper(Context context)
	{
		return null;
	}

	@Override
	public List<DrawerItem> drawerMenus(Context context)
	{
		return null;
	}

	@Override
	public String setFragmentTitle()
	{
		return "Track Ride";
	}

	@Override
	public void onMapViewLoaded(GoogleMap map)
	{
		this.initializeMap();
	}
	
	
	/**
	 * Replaces any previous estimate route with the new points. An empty list only shows a toast,
	 * leaving no route on the map, and exceptions are reported as a toast instead of propagating.
	 */
	public void drawPath(Context context,List<LatLng> routePoints)
	{
		try
		{
			if(estimatedRoutePolyline != null)
			{
				estimatedRoutePolyline.remove();
			}
			
			if (routePoints.size() > 0)
			{
				estimatedRoutePolyline = map.addPolyline(new PolylineOptions().addAll(routePoints).width(12).color(Color.parseColor("#05b1fb"))//Google maps blue color
						.geodesic(true));
			}
			else
			{
				Toast.makeText(context, "Route to destination not available", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception ex)
		{
			Toast.makeText(context, "Error calulating route", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Fetches driving directions in the background, keeps the shortest alternative, and stores its
	 * distance and duration in the fragment's estimate fields for setEstimateView. A progress
	 * dialog covers the request.
	 */
	private class FetchEstimateRoute extends AsyncTask<Void, Void, List<LatLng>>
	{
		Context mContext;
		LatLng start,dest;
		private ProgressDialog progressDialog;

		FetchEstimateRoute(Context context,LatLng start,LatLng dest)
		{
			this.mContext = context;
			this.start = start;
			this.dest = dest;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			this.progressDialog = new ProgressDialog(mContext);
			this.progressDialog.setMessage("Fetching route, Please wait...");
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.show();
		}

		@Override
		protected List<LatLng> doInBackground(Void... params)
		{
			GoogleMapsRouteJSONParser jParser = new GoogleMapsRouteJSONParser();
			List<LatLng> routePoints = null;
			String resultjson = jParser.getJSONFromUrl(GoogleMapRoutFetch.makeURL(start.latitude,start.longitude,dest.latitude,dest.longitude));
			

			routePoints = new ArrayList<LatLng>();

			try
			{
				
				JSONObject json = new JSONObject(resultjson);
	            JSONArray routeArray = json.getJSONArray("routes");
	            // Route 0 is the starting candidate. Any parse failure, including an empty routes
	            // array, falls into the catch block, which yields no points, a distance of 0 and
	            // "--" as the duration.
	            JSONObject selectedroute = routeArray.getJSONObject(0);
	        	estimated_distance = ((JSONObject)selectedroute.getJSONArray("legs").get(0)).getJSONObject("distance").getLong("value");
	        	estimated_duration = ((JSONObject)selectedroute.getJSONArray("legs").get(0)).getJSONObject("duration").getString("text");
	        	
	        	
	            // Picks the alternative with the shortest first-leg distance. Because of <=, a
	            // later route wins ties; for example, lengths 5200, 4800 and 4800 select the third
	            // route.
	            if(routeArray.length() > 1)
	            {
	            	long currentlength = 0;
	            	for(int i = 0; i < routeArray.length(); i++)
	            	{
	            		currentlength = ((JSONObject)routeArray.getJSONObject(i).getJSONArray("legs").get(0)).getJSONObject("distance").getLong("value");            		
	            		if(currentlength <= estimated_distance)
	            		{
	            			selectedroute = routeArray.getJSONObject(i);
	        	        	estimated_distance = currentlength;
	        	        	estimated_duration = ((JSONObject)routeArray.getJSONObject(i).getJSONArray("legs").get(0)).getJSONObject("duration").getString("text");   
	            		}
	            	}
	            }
	            
	            JSONObject overviewPolylines = selectedroute.getJSONObject("overview_polyline");
	            routePoints = GoogleMapRoutFetch.decodePoly(overviewPolylines.getString("points"));
			}
			catch(Exception ex)
			{
				routePoints = new ArrayList<LatLng>();
				estimated_distance = 0;
				estimated_duration = "--";
			}
			
			//Convering to KM
			estimated_distance = estimated_distance/1000;

			return routePoints;
		}

		@Override
		protected void onPostExecute(List<LatLng> result)
		{
			super.onPostExecute(result);
			this.progressDialog.dismiss();
			// The result is never null here, since doInBackground always returns a list; an empty
			// list is handled inside drawPath.
			if(result != null)
			{
				drawPath(mContext,result);
			}
			
			// The panel is hidden when no distance was obtained; "--" is non-empty, so the
			// duration alone never hides it.
			if(estimated_distance != 0 && !estimated_duration.equalsIgnoreCase(""))
			{
				setEstimateView(true);
			}
			else
			{
				setEstimateView(false);
			}
			
			//Move the autocomplete cursor back to the start
			mAutocompleteView.setSelection(0);			
		}
	}
	
	/**
	 * Fills the estimate panel using the same fare rule as the live meter: 25 up to 1.9 km, else
	 * 13 per km. For example, 4.8 km gives 62.4 Rs.
	 */
	private void setEstimateView(boolean visible)
	{
		if(visible)
		{
			this.est_ride_time.setText(estimated_duration);
			this.est_ride_distance.setText(round(this.estimated_distance,2) + " KM");
			double estimatedfare = 25;
			if(this.estimated_distance > 1.9)
			{
				estimatedfare = (this.estimated_distance * 13);
			}
			this.est_ride_fare.setText(round(estimatedfare,2) + " Rs");
			this.est_fare_distance_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			this.est_fare_distance_layout.setVisibility(View.GONE);
		}
	}
	
	private boolean Checknightmode()
	{
		// Uses the device's local hour: night covers hours 22 through 7, meaning 22:00 up to
		// 07:59.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Boolean isNight = false;
		if(hour < 8 || hour > 21)
		{
			isNight = true;
		}
		return isNight.booleanValue();
	}
	
    
    /**
     * Pushes local track records and then track log records through each helper's performSync. The
     * in-progress flag is cleared on both the success and the failure path, so a failed sync does
     * not block later ones.
     */
    public class AsyncSyncTrack extends AsyncTask<Boolean,Boolean,Boolean>
    {
    	Context mContext;
    	AsyncSyncTrack(Context context)
    	{
    		this.mContext = context;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    	}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			// This second check skips the work if another task took the flag between the caller's
			// check and this background run.
			if(ASYNCTRACKSYNC_INPROGRESS == false)
			{
				ASYNCTRACKSYNC_INPROGRESS = true;				
								
				try
				{
					FMSUserTrackDB trackingdb = new FMSUserTrackDB(mContext);
					FMSUserTrackLogDB tracklogdb = new FMSUserTrackLogDB(mContext);
					
					trackingdb.performSync(mContext);
					tracklogdb.performSync(mContext);
				}
				catch(Exception ex)
				{
					ASYNCTRACKSYNC_INPROGRESS = false;
					return false;
				}
				
				ASYNCTRACKSYNC_INPROGRESS = false;
			}
			return true;
		}
		
    	@Override
    	protected void onPostExecute(Boolean result) 
    	{
    		super.onPostExecute(result);
    	}
    }
    
    public class AsyncEndTracking extends AsyncTask<Boolean,Boolean,Boolean>
    {
    	Context mContext;
    	private ProgressDialog pd;
    	
    	AsyncEndTracking(Context context)
    	{
    		this.mContext = context;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		pd = new ProgressDialog(mContext);
    		pd.setTitle("Stopping Track");
    		pd.setMessage("Closing the track . . .");
    		pd.show();
    	}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				//End the Track
				EndTracking();
			}
			catch(Exception ex)
			{
				return false;
			}
			
			return true;
		}
		
    	@Override
    	protected void onPostExecute(Boolean result) 
    	{
    		super.onPostExecute(result);
    		
    		if(pd != null)
    		{
    			pd.dismiss();
    		}
			// The fare shown is rideFare rounded to two places, scaled by 1.5 at night; for
			// example, 39 becomes 58.5 followed by "(Night Fare)".
			String fare = round(rideFare, 2)+"";
			if(Checknightmode())
			{
				fare = round(rideFare, 2)*1.5+"(Night Fare)";
			}
    		
			// Choosing yes opens the feedback flow, and choosing no returns to HomePage; either
			// way a final sync is launched to upload the closed track.
			BaseFragment.ShowYesNoAlertDialog(mContext, "Give Feedback?", "Your Trip Fare is : Rs "+fare+" . Do you want to leave a feedback about this driver?",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							new AppScope(mContext).main().startMainFragment(new FbVehicleTypePage(), false);
							gotobsafehomepage();
						}
					},new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							new AppScope(mContext).main().startMainFragment(new HomePage(), false);
						}
					});
			new AsyncSyncTrack(mContext).execute();
    	}
    	/**
    	 * Opens FbVehicleTypePage as a child fragment with vehicle_type set to "rickshaw", on top
    	 * of the FbVehicleTypePage the yes handler has just made the main fragment.
    	 */
    	public void gotobsafehomepage()
    	{
	    	FbVehicleTypePage bsafeHomepage = new FbVehicleTypePage();
	    	 Bundle bundle=new Bundle();
	    	 bundle.putString("vehicle_type", "rickshaw");
	    	 bsafeHomepage.setArguments(bundle);
	    	 new AppScope(mContext).main().startChildFragment(bsafeHomepage,null, true);
    	}
    }
}
