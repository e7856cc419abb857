/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookOperationCanceledException: the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
	}
}
