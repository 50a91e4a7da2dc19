/* Stand-in for the Facebook SDK 3 SessionState, which is not served here. */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED
}
