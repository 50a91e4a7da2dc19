package com.taldetra.mob.android.scheduler.cron;

/** An implementation that always returns <code>true</code>. */
class AlwaysTrueValueMatcher implements ValueMatcher {
	
	@Override
	public boolean match(int value) {
		// Matches every value, so a wildcard field never narrows a search.
		return true;
	}

	@Override
	public String asString() {
		return "*";
	}

}
