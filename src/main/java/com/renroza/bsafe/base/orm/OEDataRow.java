/*
 * Holds one row as a map from column name to value, with typed getters that work on the text form.
 * Missing and null values read as "false", which the numeric getters turn into 0.
 */
package com.renroza.bsafe.base.orm;

import java.util.HashMap;

/**
 * One row read from a local table. Plain columns hold text ("false" when unset), many-to-one
 * columns an OEM2ORecord, to-many columns an OEM2MRecord.
 */
public class OEDataRow {

	private HashMap<String, Object> mData = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mData.put(key, value);
	}

	public Object get(String key) {
		return mData.get(key);
	}

	public String getString(String key) {
		Object value = mData.get(key);
		return value == null ? "false" : value.toString();
	}

	public double getDouble(String key) {
		String value = getString(key);
		return value.equals("false") || value.equals("") ? 0 : Double.parseDouble(value);
	}

	/**
	 * Parses as a double and then truncates toward zero, e.g. "3.7" gives 3 and "-2.5" gives -2.
	 */
	public int getInt(String key) {
		return (int) getDouble(key);
	}

	public float getFloat(String key) {
		return (float) getDouble(key);
	}

	public boolean getBoolean(String key) {
		String value = getString(key);
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public OEM2ORecord getM2ORecord(String key) {
		return (OEM2ORecord) mData.get(key);
	}

	public OEM2MRecord getM2MRecord(String key) {
		return (OEM2MRecord) mData.get(key);
	}

	public OEM2MRecord getO2MRecord(String key) {
		return (OEM2MRecord) mData.get(key);
	}

	/**
	 * The column must hold an OEM2ORecord for the cast to succeed.
	 */
	public String getM2ORecordValue(String key, String relatedColumn) {
		return getM2ORecord(key).browse().getString(relatedColumn);
	}
}
