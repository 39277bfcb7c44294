/*
 * Holds named values in insertion order for a database write or a filter. Plain get returns null
 * for an absent key, while getString and getInt go through value, which throws JSONException when
 * the key was never put; a key put with null gives null from getString.
 */
package com.renroza.bsafe.base.orm;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column values for a create or update, or list filters. Reading an absent key throws.
 */
public class OEValues {

	private LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}

	public boolean contains(String key) {
		return mValues.containsKey(key);
	}

	public String getString(String key) throws JSONException {
		Object value = value(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) throws JSONException {
		Object value = value(key);
		// Numbers are cut to int by intValue, so 2.7 gives 2; any other value, null included, is
		// parsed from its text, and text such as "abc" throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	public Iterable<String> keys() {
		return mValues.keySet();
	}

	public Map<String, Object> get_values() {
		// The live map is returned, so changes made through it show in this object.
		return mValues;
	}

	private Object value(String key) throws JSONException {
		if (!mValues.containsKey(key)) {
			throw new JSONException("No value for " + key);
		}
		return mValues.get(key);
	}
}
