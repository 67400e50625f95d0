/*
 * Splits the gap between two dates into units from year down to second, naming at most levels
 * non-zero units.
 */
package com.lanlevio.superbackup.util;

import java.util.Date;

/**
 * Tells how long ago a date was, against now, such as "3 days ago" or "2 hours 5 minutes ago".
 */
public class DateFormatter {

	private static final long[] UNIT_MILLIS = { 365L * 24 * 3600 * 1000, 30L * 24 * 3600 * 1000,
			7L * 24 * 3600 * 1000, 24L * 3600 * 1000, 3600L * 1000, 60L * 1000, 1000L };
	private static final String[] UNIT_NAMES = { "year", "month", "week", "day", "hour", "minute", "second" };

	/**
	 * @param levels how many units to name at most, largest first
	 */
	public static String format(Date date, Date now, int levels) {
		long diff = now.getTime() - date.getTime();
		boolean future = diff < 0;
		diff = Math.abs(diff);
		StringBuilder text = new StringBuilder();
		int named = 0;
		// Example: 2 h 5 min 30 s with levels 2 gives "2 hours 5 minutes ago". Zero units are
		// skipped and use no level.
		for (int i = 0; i < UNIT_MILLIS.length && named < levels; i++) {
			long count = diff / UNIT_MILLIS[i];
			if (count > 0) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(count).append(' ').append(UNIT_NAMES[i]).append(count > 1 ? "s" : "");
				diff -= count * UNIT_MILLIS[i];
				named++;
			}
		}
		// A gap under one second, or levels of 0 or less, names nothing.
		if (named == 0) {
			return "just now";
		}
		return future ? "in " + text : text + " ago";
	}
}
