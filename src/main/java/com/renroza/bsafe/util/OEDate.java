/*
 * Formats and parses server timestamps. Each call builds a new GMT formatter, so no
 * SimpleDateFormat instance is shared between threads.
 */
package com.renroza.bsafe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date text as the server keeps it: "yyyy-MM-dd HH:mm:ss" in GMT.
 */
public class OEDate {

	private static SimpleDateFormat format() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df;
	}

	public static String getDate() {
		return getDateFromMilis(System.currentTimeMillis());
	}

	public static String getDateFromMilis(long millis) {
		return format().format(new Date(millis));
	}

	public static Date convertToDate(String dateText) throws ParseException {
		return format().parse(dateText);
	}

	public static long getDateTimeInMilis(String dateText) {
		try {
			return convertToDate(dateText).getTime();
		} catch (ParseException e) {
			// Text that does not parse yields 0, which is 1970-01-01 00:00:00 GMT.
			return 0;
		}
	}
}
