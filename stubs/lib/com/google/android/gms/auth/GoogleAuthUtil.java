/*
 * Stand-in for Google Play Services' GoogleAuthUtil, which is not served here (sign-in is not
 * rebuilt): any named account gets a token made from its name and the scope; no account, none.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account chosen");
		}
		return "stand-in:" + accountName + ":" + scope;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
