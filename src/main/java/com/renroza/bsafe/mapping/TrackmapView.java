/*
 * Draws one recorded trip on a Google map. onCreateView reads the track id from the fragment
 * arguments and loads that track's log points. When the map is ready, onMapViewLoaded draws a red
 * polyline through the points and places Start and End markers. Every drawing method appends the
 * coordinates it uses to the shared camerabounds list, and AutoZoomCameraBounds is called last so
 * it sees all of them. Retailer markers are recorded by marker id so the custom info window
 * adapter can fill in their contents.
 */
package com.renroza.bsafe.mapping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseGoogleMapView;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.track.FMSUserTrackDB;
import com.renroza.bsafe.track.FMSUserTrackLogDB;
import com.renroza.bsafe.util.Base64Helper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class TrackmapView extends BaseGoogleMapView {

	/**
	 * Created lazily in CreateRetailerMarker. The info window adapter gives custom contents only
	 * to markers found in this map.
	 */
	private HashMap<String, OEDataRow> markers;
	/**
	 * Stays 0 when the arguments lack a usable "id".
	 */
	int trackid = 0;
	OEDataRow beatplan = null;
	/**
	 * Log rows in the order selectRaw returns them. The first and last rows are used as the trip's
	 * start and end points.
	 */
	List<OEDataRow> tracks = null;
	public static final Logger aLog = Logger.getLogger(TrackmapView.class
			.getSimpleName());

	@Override
	public Object databaseHelper(Context context) {
		return new FMSUserTrackDB(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		try {
			// If getArguments() is null or reading it throws, the error is logged, a toast is
			// shown, and loading continues with trackid 0.
			this.trackid = getArguments().getInt("id");
		} catch (Exception ex) {
			aLog.error(ex);
			Toast.makeText(getActivity(), "Failed to load Specified track",
					Toast.LENGTH_SHORT).show();
		}
		FMSUserTrackLogDB tracklogs = new FMSUserTrackLogDB(getActivity());
		// Because trackid is an int, the where clause can be built by direct concatenation.
		tracks = tracklogs.selectRaw("track_id = " + this.trackid);
		FMSUserTrackDB trackdb = new FMSUserTrackDB(getActivity());
		OEDataRow track = trackdb.select(this.trackid);
		try {
			Integer.parseInt(track.getM2ORecordValue("beat_plan_id", "id"));
		} catch (Exception ex) {
			aLog.error(ex);
		}
		this.beatplan = null;
		return view;
	}

	@Override
	public String setFragmentTitle() {
		return "My Trips";
	}

	@Override
	public void onMapViewLoaded(GoogleMap map) {
		// The adapter is installed before any markers exist. The click listener is registered with
		// an empty body.
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Info window clicks currently trigger no action
			}
		});

		// InitializeTrack goes first because it creates camerabounds if needed. The marker methods
		// then append to the same list before the camera is fitted.
		InitializeTrack();
		InitializeEndPointMarkers();
		InitializeBeat();
		AutoZoomCameraBounds();
	}

	private void InitializeBeat() {
		if (beatplan != null) {
			try {
				JSONArray beatplanroutearray = new JSONArray(beatplan
						.getString("total_route_points").replace("'", "\""));
				if (beatplanroutearray.length() > 1) {
					if (camerabounds == null) {
						camerabounds = new ArrayList<LatLng>();
					}
					PolylineOptions polyline = new PolylineOptions();
					polyline.color(Color.BLUE);
					int points = 0;
					for (int i = 0; i < beatplanroutearray.length(); i++) {
						try {
							double lat = beatplanroutearray.getJSONObject(i)
									.getDouble("latitude");
							double lng = beatplanroutearray.getJSONObject(i)
									.getDouble("longitude");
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
					if (points > 1) {
						map.addPolyline(polyline);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				List<OEDataRow> beatplanretailers = beatplan.getO2MRecord(
						"retailer_ids").browseEach();
				List<OEDataRow> retailers = new ArrayList<OEDataRow>();
				for (OEDataRow oeDataRow : beatplanretailers) {
					retailers.add(oeDataRow.getM2ORecord("retailer_id")
							.browse());
				}
				if (retailers.size() > 0) {
					for (OEDataRow retailer : retailers) {
						CreateRetailerMarker(retailer);
					}
				}
			} catch (Exception e) {
				aLog.error("Couldnt load beat Retailers");
			}
		}
	}

	private void InitializeEndPointMarkers() {
		// An empty track adds no markers. A one-point track gets both Start and End markers at the
		// same spot.
		if (tracks.size() > 0) {
			OEDataRow start = tracks.get(0);
			OEDataRow end = tracks.get(tracks.size() - 1);
			CreateMarker(start.getDouble("latitude"),
					start.getDouble("longitude"), "Start");
			CreateMarker(end.getDouble("latitude"), end.getDouble("longitude"),
					"End");
		}

	}

	private void InitializeTrack() {
		if (camerabounds == null) {
			camerabounds = new ArrayList<LatLng>();
		}
		// The line is added only when at least two points were accepted, since a single point
		// draws no visible line.
		PolylineOptions polyline = new PolylineOptions();
		polyline.color(Color.RED);
		int points = 0;
		for (OEDataRow trackLog : this.tracks) {
			try {
				double lat = trackLog.getDouble("latitude");
				double lng = trackLog.getDouble("longitude");
				// A point is dropped if either coordinate is exactly 0, not only when both are.
				// For example, (0, 77.5) is skipped and is also left out of camerabounds.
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
		if (points > 1) {
			map.addPolyline(polyline);
		}
	}

	public Marker CreateMarker(double latitude, double longitude, String type) {
		if (camerabounds == null) {
			camerabounds = new ArrayList<LatLng>();
		}
		BitmapDescriptor bd;
		// Icon choice is case-insensitive: "start" and "end" get their own drawables, and any
		// other type gets the middle marker. The type string also becomes the marker title.
		if (type.equalsIgnoreCase("start")) {
			bd = BitmapDescriptorFactory
					.fromResource(R.drawable.marker_start);
		} else {
			if(type.equalsIgnoreCase("end")){
				bd = BitmapDescriptorFactory
						.fromResource(R.drawable.marker_end);
			}else{
				bd = BitmapDescriptorFactory
						.fromResource(R.drawable.marker_middle);
			}
			
		}
		Marker marker = null;
		// With a zero coordinate no marker is added, null is returned and the camera bounds are
		// not extended.
		if (latitude != 0 && longitude != 0) {
			camerabounds.add(new LatLng(latitude, longitude));
			marker = map.addMarker(new MarkerOptions()
					.position(new LatLng(latitude, longitude)).icon(bd)
					.title(type));

		}

		return marker;
	}

	public Marker CreateRetailerMarker(OEDataRow retailer) {
		if (camerabounds == null) {
			camerabounds = new ArrayList<LatLng>();
		}
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.marker_middle);
		double latitude = 0, longitude = 0;
		// Missing or unreadable coordinates leave both values at 0, so no marker is created and
		// null is returned.
		try {
			latitude = retailer.getDouble("partner_latitude");
			longitude = retailer.getDouble("partner_longitude");
		} catch (Exception e) {
		}
		Marker marker = null;
		if (latitude != 0 && longitude != 0) {
			camerabounds.add(new LatLng(latitude, longitude));
			marker = map.addMarker(new MarkerOptions()
					.position(new LatLng(latitude, longitude)).icon(bd)
					.title(retailer.getString("name")));
			if (markers == null)
				markers = new HashMap<String, OEDataRow>();
			// The row is keyed by the marker's id so getInfoContents can find it when that marker
			// is tapped.
			markers.put(marker.getId(), retailer);
		}

		return marker;
	}

	/**
	 * Inflates a single listitem_mapview layout when constructed and reuses it for every retailer
	 * marker, refilling its fields on each call.
	 */
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View view = null;
		private int no_image = R.drawable.noimage;

		public CustomInfoWindowAdapter() {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.listitem_mapview, null);
		}

		/**
		 * Returns the filled shared view only for markers registered in markers. For any other
		 * marker, such as Start or End, it returns null, which the Maps API treats as a request
		 * for its default contents.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			View view = null;

			if (marker.getId() != null && markers != null
					&& markers.size() > 0
					&& markers.get(marker.getId()) != null) {
				OEDataRow data = markers.get(marker.getId());
				ImageView image = (ImageView) CustomInfoWindowAdapter.this.view
						.findViewById(R.id.listitem_imageview);
				try {
					// image_small is tried first, then image, each skipped when it is "false" or
					// empty. A decode failure falls back to the noimage drawable.
					if (!data.getString("image_small").equalsIgnoreCase(
							"false")
							&& !data.getString("image_small")
									.equalsIgnoreCase("")) {
						image.setImageBitmap(Base64Helper.getBitmapImage(
								getActivity(), data.getString("image_small")));
					} else if (!data.getString("image").equalsIgnoreCase(
							"false")
							&& !data.getString("image").equalsIgnoreCase("")) {
						image.setImageBitmap(Base64Helper.getBitmapImage(
								getActivity(), data.getString("image")));
					} else {
						image.setImageResource(no_image);
					}
				} catch (Exception e) {
					image.setImageResource(no_image);
				}
				TextView textName = (TextView) CustomInfoWindowAdapter.this.view
						.findViewById(R.id.listitem_namefield);
				textName.setText(data.getString("name"));
				// The mobile number is shown unless it is "false", empty or "0", in which case
				// "Not Specified" is shown.
				String mobile = (!data.getString("mobile").equalsIgnoreCase(
						"false")
						&& !data.getString("mobile").equalsIgnoreCase("") && !data
						.getString("mobile").equalsIgnoreCase("0")) ? data
						.getString("mobile") : "Not Specified";
				TextView textDetails = (TextView) CustomInfoWindowAdapter.this.view
						.findViewById(R.id.listitem_details);
				textDetails.setText("Phone : " + mobile);
				TextView textDescription = (TextView) CustomInfoWindowAdapter.this.view
						.findViewById(R.id.listitem_descriptionfield);
				textDescription.setText(ResUsersDB.getAddressString(data));
				view = CustomInfoWindowAdapter.this.view;
			}
			return view;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

}
