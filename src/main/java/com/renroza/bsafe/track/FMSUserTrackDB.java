/*
 * Keeps the local copy of the user's trip records under the server model "fms.user.track", adding
 * columns to those of TrackDB that link each trip to its user, its position logs and its honk
 * entries, and that hold the trip type, distance, duration, vehicle and fare. CreateNew inserts a
 * trip under a locally generated id. performSync uploads pending trips and reads back pairs of old
 * and new ids. It moves the live tracker and all child rows onto each new id, uploads the logs,
 * and then pulls the signed-in user's trips. The log upload comes after the id remapping so that
 * logs carry server ids.
 */
package com.renroza.bsafe.track;

import android.content.Context;

import com.renroza.bsafe.Honk.HornDB;
import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.FLAGS;
import com.renroza.bsafe.base.SpinnerObject;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.base.tracking.TrackDB;
import com.renroza.bsafe.fms.FMSFeedbackDB;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.util.OEDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import openerp.OEDomain;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class FMSUserTrackDB extends TrackDB {

	public static final String TAG = FMSUserTrackDB.class.getSimpleName();
	public static final Logger aLog = Logger.getLogger(TAG);

	public FMSUserTrackDB(Context context) {
		super(context);
	}

	@Override
	public String getModelName() {
		return "fms.user.track";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		// Starts from the columns TrackDB defines, so the ones below are appended after them.
		List<OEColumn> cols = super.getModelColumns();
		cols.add(new OEColumn("user_id", "FMS User", BaseFields
				.manyToOne(new ResUsersDB(mContext))));
		cols.add(new OEColumn("logs", "Logs", BaseFields
				.oneToMany(new FMSUserTrackLogDB(mContext), "track_id")));
		cols.add(new OEColumn("honk_count", "Honk Count", BaseFields
				.integer()));
		// CreateNew writes its type argument into this column as given, without checking it
		// against this list.
		List<SpinnerObject> typelist = new ArrayList<SpinnerObject>();
		typelist.add(new SpinnerObject("track","Track"));
		typelist.add(new SpinnerObject("honk","Honk"));
		typelist.add(new SpinnerObject("estimate","Estimate"));
		cols.add(new OEColumn("trip_type", "Type", BaseFields.Selection(typelist)));
		cols.add(new OEColumn("honk_log_ids", "Honk Log", BaseFields
				.oneToMany(new HornDB(mContext), "track_id")));
		cols.add(new OEColumn("trip_distance", "Distance", BaseFields.numeric()));
		cols.add(new OEColumn("trip_duration", "trip_duration", BaseFields.integer()));
		cols.add(new OEColumn("vehicle_no", "Vehicle Number", BaseFields.varchar(50), FLAGS.UPLOAD_ONLY));
		cols.add(new OEColumn("trip_fare", "Fare", BaseFields.numeric()));
		return cols;

	}

	@Override
	public String DefaultGroupKey() {
		// Records are grouped by start_date, which CreateNew fills from OEDate.getDate().
		return "start_date";
	}

	/**
	 * Returns true only when every step finishes without an exception. Any failure is logged and
	 * yields false, while steps that already ran keep their effect.
	 */
	public boolean performSync(Context mContext) {
		boolean flag = false;
		try {
			JSONObject dataToSend = SelectForUpload();
			JSONArray result_data = getOEInstance().updateToServer(dataToSend);
			// The last-update time is set as soon as the upload call returns, before its reply is
			// processed.
			setLastUpdatedTime(OEDate.getDate());
			//Updating New Id
			if(result_data != null && result_data.length() > 0){
				for(int i = 0; i < result_data.length(); i++)
				{
					JSONObject resobj  = result_data.getJSONObject(i);
					// If the trip being recorded right now was just renumbered, the tracker
					// switches to the server id so later logs point at it; for example, old_id 5
					// and new_id 120 make _Track_Id 120.
					if(resobj.getInt("old_id") == BSafeLocationTracker.getInstance(mContext)._Track_Id){
						BSafeLocationTracker.getInstance(mContext)._Track_Id = resobj.getInt("new_id");
					}
					// Re-points logs, feedback and honk rows from the local id to the server id
					// for every pair in the reply.
					UpdateTrackDependencies(mContext,resobj.getInt("old_id"),resobj.getInt("new_id"));
				}
			}
			// called for push logs that have created for currently.
			FMSUserTrackLogDB tracklogsdb = new FMSUserTrackLogDB(mContext);
			// Runs after the remapping loop, so the uploaded logs already carry server track ids.
			tracklogsdb.getOEInstance().updateToServer(tracklogsdb.SelectForUpload());
			OEDomain domain = new OEDomain();
			// Limits the download to trips whose user_id is the signed-in user.
			domain.add("user_id", "=", OEUser.current(mContext).getUser_id());
			getOEInstance().syncWithServer(domain);
			flag = true;
		} catch (Exception e) {
			aLog.error(e);
		}
		return flag;
	}

	@Override
	public int CreateNew(String type) {
		// The trip name is the username, an underscore and the current local time in this pattern.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date today = Calendar.getInstance().getTime();
		mUser = OEUser.current(mContext);
		int userid = mUser.getUser_id();
    	// This local id stays in use until performSync receives a new_id for it and rewrites the
    	// references.
    	int newid = getNewId();
		OEValues values = new OEValues();
		values.put("id", newid);
		values.put("name", mUser.getUsername() + "_" + df.format(today));
		values.put("user_id", userid);
		values.put("start_date", OEDate.getDate());
		values.put("trip_type", type);
		create(values);
		return newid;
	}

	/**
	 * Rewrites track_id from old_id to new_id in three tables: track logs, feedback and honk
	 * entries. Each update passes UN_SYNCED as the sync status.
	 */
	private void UpdateTrackDependencies(Context mContext,int old_id,int new_id) {
		OEValues values = new OEValues();
		values.put("track_id", new_id);
		FMSUserTrackLogDB tracklogs = new FMSUserTrackLogDB(mContext);
		tracklogs.update(values, "track_id = ?",
				new String[] { old_id + "" },OEDatabase.SYNC_STATUS.UN_SYNCED );
		FMSFeedbackDB feedback = new FMSFeedbackDB(mContext);
		feedback.update(values, "track_id = ?",
				new String[] { old_id + "" },OEDatabase.SYNC_STATUS.UN_SYNCED );
		new HornDB(mContext).update(values, "track_id = ?",
				new String[] { old_id + "" },OEDatabase.SYNC_STATUS.UN_SYNCED );
	}
}
