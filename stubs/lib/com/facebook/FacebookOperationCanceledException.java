/* Stand-in for the Facebook SDK 3 FacebookOperationCanceledException, which is not served here. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
