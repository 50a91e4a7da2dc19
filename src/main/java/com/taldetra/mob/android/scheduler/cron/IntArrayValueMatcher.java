package com.taldetra.mob.android.scheduler.cron;

import java.util.ArrayList;

/** An implementation that does a perfect match on a list of integers. */
class IntArrayValueMatcher 	implements ValueMatcher {
	
    //==============================================================================
    // ATTRIBUTES
    //==============================================================================
	
	/** Internal representation. */
	private int[] values;
	/** For debugging purposes. */
	String asString = "";
	
    //==============================================================================
    // CONSTRUCTOR
    //==============================================================================
	
	/** Creates a new instance of IntArrayValueMatcher. */
	public IntArrayValueMatcher( final String asString, final ArrayList<Integer> al ) {
		this.asString = asString;
		// The list is copied into a plain int array so match() scans without unboxing.
		final int j = al.size();
		values = new int[j];
		for( int i=0; i<j; i++ ) {
			try {
				values[i] = al.get( i ).intValue();
			} catch( Exception e ) {
				// Any failure reading an element, such as a null entry failing to unbox, is
				// rethrown as IllegalArgumentException with the same message.
				throw(new IllegalArgumentException( e.getMessage() ));
			}
		}
	}
	
    //==============================================================================
    // PUBLIC API
    //==============================================================================

	/** Same as <code>java.util.ArrayList.contains()</code>. */
	@Override
	public boolean match( final int n ) {
		boolean result = false;
		// Stops at the first equal value; an empty array never matches.
		for( int i=0; i<values.length; i++ ) {
			if( values[i] == n ) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/** For debugging purposes. */
	@Override
	public String asString() {
		return asString;
	}

}
