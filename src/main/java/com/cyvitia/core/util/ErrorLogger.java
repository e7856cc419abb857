package com.cyvitia.core.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Reports errors to the log and to the crash reporter, with the signed-in user attached.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
		Crashlytics.log(Log.ERROR, tag, message);
		if (e != null) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Names the user in later crash reports.
	 */
	public static void setUser(String email, String name, String userId) {
		Crashlytics.setUserEmail(email);
		Crashlytics.setUserName(name);
		Crashlytics.setUserIdentifier(userId);
	}
}
