package com.renroza.bsafe.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.log4j.Level;

/**
 * The settings that AppSettingsActivity edits (the default shared preferences).
 */
public class PreferenceManager {

	private static final String LOG_LEVEL = "log_level";

	private SharedPreferences mPref;

	public PreferenceManager(Context context) {
		mPref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * List preferences store their values as text, so the value is parsed.
	 */
	public int getInt(String key, int defaultValue) {
		Object value = mPref.getAll().get(key);
		return value == null ? defaultValue : Integer.parseInt(value.toString());
	}

	/**
	 * A log4j level name such as "DEBUG" or "ERROR"; ERROR when unset.
	 */
	public Level getLogLevel() {
		return Level.toLevel(mPref.getString(LOG_LEVEL, "ERROR"), Level.ERROR);
	}
}
