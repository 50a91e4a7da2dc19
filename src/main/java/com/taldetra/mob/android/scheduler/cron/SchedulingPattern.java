package com.taldetra.mob.android.scheduler.cron;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A cron pattern of five fields: minute (0-59), hour (0-23), day of month (1-31), month (1-12)
 * and day of week (0-6, 0 is Sunday). A field is "*", a value, a range "a-b", any of these with a
 * step "/n", or a list of them joined by ","; "L" in the day of month is the month's last day.
 * Patterns joined by "|" match a time when any of them does.
 */
public class SchedulingPattern {

	/** The number of patterns joined by "|": the size of each list of matchers. */
	int matcherSize = 0;

	ArrayList<ValueMatcher> minuteMatchers = new ArrayList<ValueMatcher>();
	ArrayList<ValueMatcher> hourMatchers = new ArrayList<ValueMatcher>();
	ArrayList<ValueMatcher> dayOfMonthMatchers = new ArrayList<ValueMatcher>();
	ArrayList<ValueMatcher> monthMatchers = new ArrayList<ValueMatcher>();
	ArrayList<ValueMatcher> dayOfWeekMatchers = new ArrayList<ValueMatcher>();

	/** @throws IllegalArgumentException when the pattern is not valid */
	public SchedulingPattern(final String pattern) {
		for (String part : pattern.split("\\|")) {
			String[] fields = part.trim().split("\\s+");
			if (fields.length != 5) {
				throw new IllegalArgumentException("Invalid pattern: \"" + part + "\"");
			}
			minuteMatchers.add(buildMatcher(fields[0], 0, 59, false));
			hourMatchers.add(buildMatcher(fields[1], 0, 23, false));
			dayOfMonthMatchers.add(buildMatcher(fields[2], 1, 31, true));
			monthMatchers.add(buildMatcher(fields[3], 1, 12, false));
			dayOfWeekMatchers.add(buildMatcher(fields[4], 0, 6, false));
			matcherSize++;
		}
	}

	private static ValueMatcher buildMatcher(String field, int min, int max, boolean dayOfMonth) {
		if ("*".equals(field)) {
			return new AlwaysTrueValueMatcher();
		}
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (String element : field.split(",")) {
			String range = element;
			int step = 1;
			int slash = element.indexOf('/');
			if (slash >= 0) {
				range = element.substring(0, slash);
				step = parseValue(element.substring(slash + 1), 1, Integer.MAX_VALUE, field);
			}
			int from;
			int to;
			int dash = range.indexOf('-');
			if ("*".equals(range)) {
				from = min;
				to = max;
			} else if (dayOfMonth && "L".equals(range)) {
				// the last day of the month, whatever its number
				from = 32;
				to = 32;
			} else if (dash > 0) {
				from = parseValue(range.substring(0, dash), min, max, field);
				to = parseValue(range.substring(dash + 1), from, max, field);
			} else {
				from = parseValue(range, min, max, field);
				// "a/n" runs from a to the field's end
				to = (slash >= 0) ? max : from;
			}
			for (int value = from; value <= to; value += step) {
				if (!values.contains(value)) {
					values.add(value);
				}
			}
		}
		return dayOfMonth ? new DayOfMonthValueMatcher(field, values) : new IntArrayValueMatcher(field, values);
	}

	private static int parseValue(String text, int min, int max, String field) {
		try {
			int value = Integer.parseInt(text.trim());
			if (value >= min && value <= max) {
				return value;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new IllegalArgumentException("Invalid field: \"" + field + "\"");
	}

	/** Whether the given time, in the default time zone, matches the pattern. */
	public boolean match(long millis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(millis);
		int minute = gc.get(Calendar.MINUTE);
		int hour = gc.get(Calendar.HOUR_OF_DAY);
		int dayOfMonth = gc.get(Calendar.DAY_OF_MONTH);
		int month = gc.get(Calendar.MONTH) + 1;
		int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK) - 1;
		boolean leapYear = gc.isLeapYear(gc.get(Calendar.YEAR));
		for (int i = 0; i < matcherSize; i++) {
			if (minuteMatchers.get(i).match(minute)
					&& hourMatchers.get(i).match(hour)
					&& matchDayOfMonth(dayOfMonthMatchers.get(i), dayOfMonth, month, leapYear)
					&& monthMatchers.get(i).match(month)
					&& dayOfWeekMatchers.get(i).match(dayOfWeek)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchDayOfMonth(ValueMatcher matcher, int dayOfMonth, int month, boolean leapYear) {
		if (matcher instanceof DayOfMonthValueMatcher) {
			return ((DayOfMonthValueMatcher) matcher).match(dayOfMonth, month, leapYear);
		}
		return matcher.match(dayOfMonth);
	}
}
