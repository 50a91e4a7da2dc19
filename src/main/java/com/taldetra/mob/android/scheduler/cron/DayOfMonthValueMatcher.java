package com.taldetra.mob.android.scheduler.cron;

import java.util.ArrayList;

/** A value matcher for the "day of month" field of a crontab entry. */
class DayOfMonthValueMatcher	  extends IntArrayValueMatcher {
	
    //==============================================================================
    // ATTRIBUTES
    //==============================================================================

	/** Numbers of days in each month, valid only for non-leap-years. */
	private final static int[] lastDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	
    //==============================================================================
    // CONSTRUCTOR
    //==============================================================================
	
	/** Creates a new instance of DayOfMonthValueMatcher. */
	public DayOfMonthValueMatcher( final String asString, 
								   final ArrayList<Integer> al ) {
		super( asString, al );
	}
	
    //==============================================================================
    // PUBLIC API
    //==============================================================================
	
    /** Determine whether the given day is the last day of the given month. */
	public boolean isLastDayOfMonth( final int dom, 
								     final int month, 
								     final boolean isLeapYear ) {
		boolean result = true;
		if( isLeapYear && (month == 2) ) {
			result = (dom == 29);
		} else { 
			// month is 1-based here, so lastDays[month - 1] gives its length; leap-year February
			// is handled above.
			result = dom == lastDays[month - 1];
		}
		return result;
	}

	/** Match against special 'L' token schedulings. */
	public boolean match( final int dom, 
						  final int month, 
						  final boolean isLeapYear ) {
		// A stored 32 marks the 'L' token: it matches only the month's last day, and days up to 27
		// can never be last.
		return super.match( dom ) || 
			( (dom > 27) && match( 32 ) && isLastDayOfMonth( dom, month, isLeapYear ) );
	}

}
