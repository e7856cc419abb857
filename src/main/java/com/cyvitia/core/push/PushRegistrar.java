package com.cyvitia.core.push;

import com.parse.ParseInstallation;

/**
 * Ties this device's push installation to the signed-in user, so the server can send the user's
 * notifications to it.
 */
public final class PushRegistrar {

	private PushRegistrar() {
	}

	public static void register(String userId) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("userId", userId);
		installation.saveInBackground();
	}
}
