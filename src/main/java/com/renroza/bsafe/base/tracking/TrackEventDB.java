/*
 * Defines the columns of a trip-event table and fills location values for new events.
 * getModelColumns lists the trip id and the place, time and source of a fix.
 * InsertCurrentLocationData reads the system's last known fix, and GetLocation puts it into fresh
 * values using this database's context.
 */
package com.renroza.bsafe.base.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.util.OEDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that happened at a place during a trip: trip id and location.
 */
public abstract class TrackEventDB extends OEDatabase {

	public TrackEventDB(Context context) {
		super(context);
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		cols.add(new OEColumn("track_id", "Track", BaseFields.integer()));
		cols.add(new OEColumn("latitude", "Latitude", BaseFields.location()));
		cols.add(new OEColumn("longitude", "Longitude", BaseFields.location()));
		cols.add(new OEColumn("device_time", "Device Time", BaseFields.date()));
		cols.add(new OEColumn("provider", "Provider", BaseFields.varchar(20)));
		return cols;
	}

	/**
	 * Puts latitude, longitude, device_time and provider of the last known location (GPS, else
	 * network); puts nothing when there is none.
	 */
	public static void InsertCurrentLocationData(OEValues values, Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The cached GPS fix is tried first. getLastKnownLocation asks for no new fix, so the
		// result may be old, and without location permission the call throws SecurityException.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
			// device_time is the fix's own time, not the time of this call.
			values.put("device_time", OEDate.getDateFromMilis(location.getTime()));
			values.put("provider", location.getProvider());
		}
	}

	public OEValues GetLocation() {
		OEValues values = new OEValues();
		InsertCurrentLocationData(values, mContext);
		return values;
	}
}
