/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served). Play services count as present, so sign-in (GoogleApiClient) and maps (MapView) are used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** A dialog telling the user about the error. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		final String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
				? "No Google account is set up on this device."
				: "Google Play services error " + errorCode + ".";
		return new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
