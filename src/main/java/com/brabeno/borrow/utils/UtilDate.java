/*
 * Formats times as text using the Chinese locale and the device's default time zone. The two
 * shortcuts take seconds and multiply by 1000 before formatting, because Date takes milliseconds.
 */
package com.brabeno.borrow.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilDate {

	/** Formats a time in milliseconds with the given pattern. */
	public static String getDateToString(long time, String pattern) {
		// Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** A unix time in seconds as a date, "yyyy-MM-dd". */
	public static String getStrTime(long seconds) {
		// 86400 seconds becomes 86400000 ms, which formats as "1970-01-02" in the UTC zone; the
		// multiplication is done in long, so it cannot overflow int.
		return getDateToString(seconds * 1000, "yyyy-MM-dd");
	}

	/** A unix time in seconds as a date with the time of day, "yyyy-MM-dd HH:mm". */
	public static String getStrTimeNew(long seconds) {
		return getDateToString(seconds * 1000, "yyyy-MM-dd HH:mm");
	}
}
