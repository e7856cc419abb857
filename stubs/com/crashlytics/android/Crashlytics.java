/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, the crash reporter; not served).
 * Nothing is sent anywhere: log(...) goes to the device log under the caller's tag, every other call
 * is recorded there under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void start(Context context) {
		Log.i(TAG, "start " + context.getPackageName());
	}

	/** Written to the device log under the caller's tag, as the real call also does. */
	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}

	public static void setUserEmail(String email) {
		Log.i(TAG, "setUserEmail " + email);
	}

	public static void setUserName(String name) {
		Log.i(TAG, "setUserName " + name);
	}

	public static void setUserIdentifier(String identifier) {
		Log.i(TAG, "setUserIdentifier " + identifier);
	}
}
