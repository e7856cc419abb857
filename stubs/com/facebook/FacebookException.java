/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (the SDK is not used here; see
 * FacebookAccount).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
