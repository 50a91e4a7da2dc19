package com.taldetra.mob.android.scheduler.cron;

/** Tells whether a value of one field of a time (minute, hour, ...) is one that a pattern names. */
interface ValueMatcher {

	boolean match(int value);

	/** The field as it stands in the pattern, for debugging purposes. */
	String asString();
}
