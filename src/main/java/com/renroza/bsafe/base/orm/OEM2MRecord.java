package com.renroza.bsafe.base.orm;

import java.util.List;

/**
 * The related rows of a to-many column, read when asked for.
 */
public class OEM2MRecord {

	private OEDatabase mDB;
	private String mWhere;
	private String[] mWhereArgs;

	OEM2MRecord(OEDatabase db, String where, String[] whereArgs) {
		mDB = db;
		mWhere = where;
		mWhereArgs = whereArgs;
	}

	public List<OEDataRow> browseEach() {
		return mDB.select(mWhere, mWhereArgs);
	}
}
