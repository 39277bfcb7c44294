package com.renroza.bsafe.base.tracking;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.OEUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip: name, start and end date; subclasses add their columns.
 */
public abstract class TrackDB extends OEDatabase {

	protected OEUser mUser = null;

	public TrackDB(Context context) {
		super(context);
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		cols.add(new OEColumn("name", "Name", BaseFields.varchar(64)));
		cols.add(new OEColumn("start_date", "Start Date", BaseFields.date()));
		cols.add(new OEColumn("end_date", "End Date", BaseFields.date()));
		return cols;
	}

	/**
	 * Creates a local trip of the given type and returns its id.
	 */
	public abstract int CreateNew(String type);

	/**
	 * Marks the trip for the next upload.
	 */
	public void UpdateTrackSync(Integer trackId) {
		update(new OEValues(), trackId);
	}
}
