package com.cyvitia.core;

/**
 * Time spans used when comparing and grouping dates.
 */
public final class TimeConstants {

	/** The unit start times are compared in: one minute. */
	public static final long TIME_UNIT_MS = 60L * 1000L;

	/** The period events are grouped by (results "elsewhere" on the same day): one day. */
	public static final long PERIOD_MILLIS = 24L * 60L * 60L * 1000L;

	private TimeConstants() {
	}
}
