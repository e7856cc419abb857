package com.cyvitia.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation of the app, sent as the device token with login and registration.
 * Made once and kept in the app's preferences; the constructor loads it, getDeviceToken reads it.
 */
public final class DeviceTokenProvider {

	private static final String PREFS_FILE = "device_token";
	private static final String KEY_DEVICE_TOKEN = "device_token";

	private static volatile UUID deviceToken;

	public DeviceTokenProvider(Context context) {
		if (deviceToken == null) {
			synchronized (DeviceTokenProvider.class) {
				if (deviceToken == null) {
					SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					String stored = preferences.getString(KEY_DEVICE_TOKEN, null);
					if (stored != null) {
						deviceToken = UUID.fromString(stored);
					} else {
						deviceToken = UUID.randomUUID();
						preferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken.toString()).commit();
					}
				}
			}
		}
	}

	/**
	 * The token loaded by a constructor call.
	 */
	public static UUID getDeviceToken() {
		return deviceToken;
	}
}
