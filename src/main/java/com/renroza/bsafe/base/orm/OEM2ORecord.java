package com.renroza.bsafe.base.orm;

/**
 * The value of a many-to-one column: the related id as text ("false" when unset).
 */
public class OEM2ORecord {

	private OEDBHelper mDB;
	private String mValue;

	OEM2ORecord(OEDBHelper db, String value) {
		mDB = db;
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mValue;
	}

	/**
	 * The related row, or null when unset or not stored locally.
	 */
	public OEDataRow browse() {
		if (mValue == null || mValue.equals("false")) {
			return null;
		}
		return ((OEDatabase) mDB).select(Integer.parseInt(mValue));
	}

	/**
	 * The name of the row that column of row points at.
	 */
	public static String CheckMany2OneFieldData(OEDataRow row, String column) {
		return row.getM2ORecord(column).browse().getString("name");
	}
}
