/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in's login and share
 * screens are not separate activities, so no activity result belongs to Facebook.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** True if the result belonged to a Facebook screen. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
