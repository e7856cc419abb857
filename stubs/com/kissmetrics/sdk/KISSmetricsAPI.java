/*
 * Stand-in for KISSmetrics (com.kissmetrics.sdk.KISSmetricsAPI, the analytics service; not served).
 * Nothing is sent anywhere: every call is recorded in the device log under the tag "KISSmetrics"
 * (record calls as "record <event> <properties>").
 */
package com.kissmetrics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class KISSmetricsAPI {

	private static final String TAG = "KISSmetrics";

	private static KISSmetricsAPI sharedAPI;

	private KISSmetricsAPI() {
	}

	/** Creates the shared instance for this API key (once) and returns it. */
	public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
		if (sharedAPI == null) {
			sharedAPI = new KISSmetricsAPI();
			Log.i(TAG, "sharedAPI " + apiKey);
		}
		return sharedAPI;
	}

	/** The shared instance, or null before sharedAPI(apiKey, context). */
	public static synchronized KISSmetricsAPI sharedAPI() {
		return sharedAPI;
	}

	public void autoSetAppProperties() {
		Log.i(TAG, "autoSetAppProperties");
	}

	public void autoSetHardwareProperties() {
		Log.i(TAG, "autoSetHardwareProperties");
	}

	public void autoRecordInstalls() {
		Log.i(TAG, "autoRecordInstalls");
	}

	public void record(String name) {
		Log.i(TAG, "record " + name);
	}

	public void record(String name, Map<String, String> properties) {
		Log.i(TAG, "record " + name + " " + properties);
	}
}
