package com.taldetra.mob.android.scheduler.cron;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** This class is used to predict the recurring time of a <code>SchedulingPattern</code>. */
public class Predictor {
	
    //==============================================================================
    // ATTRIBUTES
    //==============================================================================

	/** A <code>schedulingPattern</code> object which is used to predict subsequent firing times. */
	private SchedulingPattern schedulingPattern;
	/** The reference time, truncated to the minute. */
	private long time;
	
    //==============================================================================
    // CONSTRUCTOR
    //==============================================================================
	
	/** Creates a new instance of <code>Predictor</code>, for the given <code>SchedulingPattern</code>, by setting the <code>time</code> to the current system time (a convenience method). */
	public Predictor( final SchedulingPattern sp ) {
		this( sp, System.currentTimeMillis() );
	}
	
	/** Creates a new instance of <code>Predictor</code>, for the given <code>SchedulingPattern</code> and <code>time</code>. */
	public Predictor( final SchedulingPattern sp, final long time ) {
		this.schedulingPattern = sp;
		// Truncates to the whole minute, so 90,500 ms becomes 60,000 ms. The String constructor
		// rounds the same way.
		this.time = (time / 60000L) * 1000L * 60L;
	}

	/** Creates a new instance of <code>Predictor</code>, for the given <code>SchedulingPattern</code> and <code>time</code>. */
	public Predictor( final SchedulingPattern sp, final Date date ) {
		this( sp, date.getTime() );
	}

	/** Creates a new instance of <code>Predictor</code>, from a <code>SchedulingPattern</code> in string form, by setting the <code>time</code> to the current system time (a convenience method). */
	public Predictor( final String sp ) {
		this( sp, System.currentTimeMillis() );
	}
	
	/** Creates a new instance of <code>Predictor</code>, from a <code>SchedulingPattern</code> in string form, and <code>time</code>. */
	public Predictor( final String sp, final long time ) {
		this.schedulingPattern = new SchedulingPattern( sp );
		this.time = (time / 60000L) * 1000L * 60L;
	}

	/** Creates a new instance of <code>Predictor</code>, from a <code>SchedulingPattern</code> in string form, and <code>time</code>. */
	public Predictor( final String sp, final Date date ) {
		this( sp, date.getTime() );
	}

    //==============================================================================
    // PUBLIC API
    //==============================================================================
	
	/** Synonym for <code>nextMatchingTime()</code>, this method returns the next time the <code>SchedulingPattern</code> passed to this <code>Predictor</code>'s constructor is likely to match, in <code>java.util.Date</code> form. */
	public synchronized Date nextMatchingDate() {
		return new Date( nextMatchingTime() );
	}

	/** Methods uses the timestamp passed to the constructor to determine the next time when the <code>SchedulingPattern</code> is likely to activate. */
	public synchronized long nextMatchingTime() {
		// Steps one minute first so the result is strictly after the previous one; repeated calls
		// walk through successive matches.
		this.time += 60000L;
		if( !schedulingPattern.match( this.time ) ) {
			// Each matcher list holds matcherSize parallel entries, one set per index; every set
			// is searched separately and the earliest result wins.
			final int j = schedulingPattern.matcherSize;
			long[] a = new long[j];
			for( int i=0; i<j; i++ ) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTimeInMillis( this.time );
				int min = gc.get( Calendar.MINUTE );
				int hour = gc.get( Calendar.HOUR_OF_DAY );
				int day = gc.get( Calendar.DAY_OF_MONTH );
				int month = gc.get( Calendar.MONTH );
				int year = gc.get( Calendar.YEAR );
				ValueMatcher minuteMatcher = schedulingPattern.minuteMatchers.get( i );
				ValueMatcher hourMatcher = schedulingPattern.hourMatchers.get( i );
				ValueMatcher domMatcher = schedulingPattern.dayOfMonthMatchers.get( i );
				ValueMatcher dowMatcher = schedulingPattern.dayOfWeekMatchers.get( i );
				ValueMatcher monthMatcher = schedulingPattern.monthMatchers.get( i );
				// Advances fields upward from the reference time and resets the lower fields
				// whenever a higher one moves, until a candidate passes every matcher.
				while( true ) {
					// Check MINUTE match
					if( !minuteMatcher.match( min ) ) {
						min++;
						if( min > 59 ) {
							hour++;
							min = 0;
						}
						continue;
					}
					// Roll the hour over into the next day
					if( hour > 23 ) {
						day++;
						hour = 0;
					}
					// Check HOUR match
					if( !hourMatcher.match( hour ) ) {
						hour++;
						min = 0;
						continue;
					} else {
						if( day > 31 ) {
							month++;
							day = 1;
						}
						if( month > 11 ) {
							year++;
							month = 0;
						}
					}
					// Check DAY_OF_MONTH match
					if( domMatcher instanceof DayOfMonthValueMatcher ) {
						// Calendar months are 0-based but the matchers take 1-based months, hence
						// month + 1.
						if( !((DayOfMonthValueMatcher)domMatcher).match( day, month + 1, gc.isLeapYear( year) ) ) {
							day++;
							hour = 0;
							min = 0;
							continue;
						}
					} else {
						if( !domMatcher.match( day ) ) {
							day++;
							hour = 0;
							min = 0;
							continue;
						}
					}
					// Check MONTH match
					if( !monthMatcher.match( month + 1 ) ) {
						month++;
						day = 1;
						hour = 0;
						min = 0;
						continue;
					}
					// Reset gc with new values
					gc = new GregorianCalendar();
					gc.set( Calendar.MINUTE, min );
					gc.set( Calendar.HOUR_OF_DAY, hour );
					gc.set( Calendar.DAY_OF_MONTH, day );
					gc.set( Calendar.MONTH, month );
					gc.set( Calendar.YEAR, year );
					final int oldDay = day;
					final int oldMonth = month;
					final int oldYear = year;
					// Make sure all fields match again
					day = gc.get( Calendar.DAY_OF_MONTH );
					month = gc.get( Calendar.MONTH );
					year = gc.get( Calendar.YEAR );
					if( day == oldDay ) {
						if( month == oldMonth ) {
							if( year == oldYear ) {
								// The matcher therefore sees 0 for Sunday through 6 for Saturday.
								int dow = gc.get( Calendar.DAY_OF_WEEK ) - 1; // Starts at 1 for Sunday
								if( !dowMatcher.match( dow ) ) {
									day++;
									hour = 0;
									min = 0;
									if( day > 31 ) {
										day = 1;
										month++;
										if( month > 11 ) {
											month = 0;
											year++;
										}
									}
									continue;
								}
								// A match!
								a[i] = (gc.getTimeInMillis() / 60000L) * 60L * 1000L;
								break; // Exit MINUTE loop
							}
						}
					}
				} // END while loop
			} // END for loop
			// Start finding the minimum-most time in the array, so we come to a match faster
			long minor = Long.MAX_VALUE;
			for( int i=0; i<j; i++ ) {
				if( a[i] < minor ) {
					minor = a[i];
				}
			}
			this.time = minor;
			return this.time;
		}
		// Reached when the minute right after the previous reference already matches.
		return this.time;
	}
	
}
