package com.renroza.bsafe.base.orm;

/**
 * A many-to-one column: the local column keeps the id of a row of the referenced table.
 */
public class OEManyToOne {

	private OEDBHelper mDB;
	private String mParentColumnName;
	private String mChildColumnName;

	public OEManyToOne(OEDBHelper db) {
		this(db, null, null);
	}

	public OEManyToOne(OEDBHelper db, String parentColumnName, String childColumnName) {
		mDB = db;
		mParentColumnName = parentColumnName;
		mChildColumnName = childColumnName;
	}

	public OEDBHelper getDBHelper() {
		return mDB;
	}

	public String getParentColumnName() {
		return mParentColumnName;
	}

	public String getChildColumnName() {
		return mChildColumnName;
	}
}
