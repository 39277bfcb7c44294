/*
 * Stores the position log rows of a trip under "fms.user.track.log". It adds a hidden track_id
 * link back to FMSUserTrackDB, and performSync pushes the pending rows to the server.
 */
package com.renroza.bsafe.track;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.FLAGS;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.tracking.TrackLogDB;
import com.renroza.bsafe.util.OEDate;

import java.util.List;

import org.json.JSONObject;

public class FMSUserTrackLogDB extends TrackLogDB {

	
	public FMSUserTrackLogDB(Context context) {
		super(context);
	}

	@Override
	public String getModelName() {
		return "fms.user.track.log";
	}

	
	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = super.getModelColumns();
		// Both FMSUserTrackDB's "logs" one-to-many and its id remapping refer to this column.
		cols.add(new OEColumn("track_id", "track_id", BaseFields
				.manyToOne(new FMSUserTrackDB(mContext)),FLAGS.NOT_VISIBLE));
		return cols;
	}
	
	/**
	 * Skips the upload when nothing is selected. Errors are only logged, so callers get no success
	 * signal.
	 */
	public void performSync(Context mContext) {
		try {
			JSONObject dataToSend = SelectForUpload();
			if (dataToSend != null) {
				getOEInstance().updateToServer(dataToSend);
				setLastUpdatedTime(OEDate.getDate());
			}
		} catch (Exception e) {
			aLog.error(e);
		}
	}
}
