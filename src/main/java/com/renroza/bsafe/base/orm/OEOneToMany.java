package com.renroza.bsafe.base.orm;

/**
 * A one-to-many column: the rows of db whose refTableColumnName holds this row's id. Nothing is
 * stored for it in this table.
 */
public class OEOneToMany {

	OEDatabase mDB;
	String mRefColumn;

	public OEOneToMany(OEDatabase db, String refTableColumnName) {
		mDB = db;
		mRefColumn = refTableColumnName;
	}
}
