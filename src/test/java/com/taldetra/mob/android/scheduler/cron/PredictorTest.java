/*
 * Checks the cron-style scheduler in two ways: Predictor walks forward from a start time, and
 * SchedulingPattern matches single times and rejects malformed text. The five fields are minute,
 * hour, day of month, month and weekday, with Sunday as 0; "L" means the month's last day, and "|"
 * joins patterns so that a time matching any part counts.
 */
package com.taldetra.mob.android.scheduler.cron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.GregorianCalendar;

public class PredictorTest {

	/** Local time; month from 1. */
	private static long at(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar counts months from zero, hence month - 1; seconds and milliseconds
		// stay zero, so results compare exactly with the Dates the predictor returns.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
	}

	/**
	 * One Predictor serves the whole list, so each call to nextMatchingDate continues from the
	 * previous result rather than from the start time.
	 */
	private static void assertNext(String pattern, long from, long... expected) {
		Predictor predictor = new Predictor(pattern, from);
		for (long time : expected) {
			assertEquals(pattern, new java.util.Date(time), predictor.nextMatchingDate());
		}
	}

	@Test
	public void listsStepsAndRanges() {
		assertNext("0 8,20 * * *", at(2026, 3, 10, 9, 30), at(2026, 3, 10, 20, 0), at(2026, 3, 11, 8, 0));
		// From 10:07 the quarter-hour step gives 10:15, then 10:30.
		assertNext("*/15 * * * *", at(2026, 3, 10, 10, 7), at(2026, 3, 10, 10, 15), at(2026, 3, 10, 10, 30));
		// The step counts from 5, giving minutes 5, 25 and 45; after 10:50 none is left in the
		// hour, so the next match is 11:05.
		assertNext("5/20 * * * *", at(2026, 3, 10, 10, 50), at(2026, 3, 10, 11, 5));
		// 14 March 2026 is a Saturday
		assertNext("0 9-11 * * 1-5", at(2026, 3, 14, 12, 0), at(2026, 3, 16, 9, 0), at(2026, 3, 16, 10, 0));
		// Only January and July qualify, so from mid-March the run reaches 1 July and then wraps
		// to the next year's 1 January.
		assertNext("0 0 1 1,7 *", at(2026, 3, 14, 12, 0), at(2026, 7, 1, 0, 0), at(2027, 1, 1, 0, 0));
	}

	@Test
	public void lastDayOfTheMonthAndJoinedPatterns() {
		// 2024 is a leap year, so "L" lands on 29 February, then 31 March and 30 April.
		assertNext("0 0 L * *", at(2024, 2, 10, 0, 0), at(2024, 2, 29, 0, 0), at(2024, 3, 31, 0, 0), at(2024, 4, 30, 0, 0));
		assertNext("0 0 L 2 *", at(2025, 1, 1, 0, 0), at(2025, 2, 28, 0, 0));
		// The 6:30 part has already passed at 7:00 on the same day, so the noon part comes first
		// and 6:30 follows on the next day.
		assertNext("0 12 * * *|30 6 * * *", at(2026, 3, 10, 7, 0), at(2026, 3, 10, 12, 0), at(2026, 3, 11, 6, 30));
	}

	@Test
	public void aPatternMatchesItsTimesAndRefusesBadFields() {
		SchedulingPattern pattern = new SchedulingPattern("0 0 L * *|15 10 * * 0");
		assertTrue(pattern.match(at(2026, 4, 30, 0, 0)));
		assertFalse(pattern.match(at(2026, 4, 29, 0, 0)));
		// 15 March 2026 is a Sunday
		assertTrue(pattern.match(at(2026, 3, 15, 10, 15)));
		assertFalse(pattern.match(at(2026, 3, 16, 10, 15)));
		// The rejected patterns are an hour past 23, too few fields, "L" in the weekday field, a
		// non-numeric field and a step of zero.
		for (String bad : new String[] { "0 24 * * *", "* * *", "0 0 L * L", "x * * * *", "*/0 * * * *" }) {
			try {
				new SchedulingPattern(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
