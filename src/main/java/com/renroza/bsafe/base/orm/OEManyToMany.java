package com.renroza.bsafe.base.orm;

/**
 * A many-to-many column kept in the relation table tableName (myColumn, referenceColumn).
 */
public class OEManyToMany {

	OEDBHelper mDB;
	String mTableName;
	String mColumn;
	String mRefColumn;

	public OEManyToMany(OEDBHelper db, String tableName, String myColumn, String referenceColumn) {
		mDB = db;
		mTableName = tableName;
		mColumn = myColumn;
		mRefColumn = referenceColumn;
	}
}
