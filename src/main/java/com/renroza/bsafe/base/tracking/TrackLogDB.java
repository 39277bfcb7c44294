/*
 * Defines the columns of a trip's location log and writes one row per fix. Log builds the values
 * from a Location and passes them to create, and a row is created even when there is no fix.
 * CheckPerformed only writes a debug log line.
 */
package com.renroza.bsafe.base.tracking;

import android.content.Context;
import android.location.Location;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.util.OEDate;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The location fixes of trips; subclasses add the trip column track_id.
 */
public abstract class TrackLogDB extends OEDatabase {

	public static final Logger aLog = Logger.getLogger(TrackLogDB.class);

	public TrackLogDB(Context context) {
		super(context);
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		cols.add(new OEColumn("latitude", "Latitude", BaseFields.location()));
		cols.add(new OEColumn("longitude", "Longitude", BaseFields.location()));
		cols.add(new OEColumn("accuracy", "Accuracy", BaseFields.numeric()));
		cols.add(new OEColumn("device_time", "Device Time", BaseFields.date()));
		cols.add(new OEColumn("provider", "Provider", BaseFields.varchar(20)));
		return cols;
	}

	/**
	 * Stores one fix of the trip; a null location is stored as a fix-less entry at 0, 0.
	 */
	public void Log(Location location, Integer trackId) {
		OEValues values = new OEValues();
		// track_id is put although this class does not list that column, so the subclass's columns
		// must include it.
		values.put("track_id", trackId);
		if (location != null) {
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
			values.put("accuracy", location.getAccuracy());
			values.put("device_time", OEDate.getDateFromMilis(location.getTime()));
			values.put("provider", location.getProvider());
		} else {
			// Without a fix only the current time is stored; latitude, longitude, accuracy and
			// provider are left unset.
			values.put("device_time", OEDate.getDate());
		}
		create(values);
	}

	/**
	 * Notes that the tracker checked on the trip.
	 */
	public void CheckPerformed(Integer trackId) {
		// The check skips building the message string when debug logging is off.
		if (aLog.isDebugEnabled()) {
			aLog.debug("Location update check for track " + trackId);
		}
	}
}
