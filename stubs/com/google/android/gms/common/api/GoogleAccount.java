/*
 * Settings of the Google Play services stand-in (not part of the real library): the Google account
 * that sign-in succeeds as. It is read from the JSON file com/google/android/gms/google-account.json
 * on the class path (stubs/com/google/android/gms/google-account.json), or from the file named by the
 * system property "stubs.google.account"; that property set to "none" means the device has no Google
 * account, so connecting fails with SIGN_IN_REQUIRED. Fields: accountName (the e-mail address),
 * displayName, gender (0 male, 1 female, 2 other; absent = not given), imageUrl (may be empty),
 * organizations (a list of {"name", "title"}).
 */
package com.google.android.gms.common.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class GoogleAccount {

	private GoogleAccount() {
	}

	/** The configured account, or null when the device has none. */
	public static JSONObject get() {
		final String file = System.getProperty("stubs.google.account");
		if ("none".equals(file)) {
			return null;
		}
		try (InputStream in = file != null ? new FileInputStream(file)
				: GoogleAccount.class.getResourceAsStream("/com/google/android/gms/google-account.json")) {
			if (in == null) {
				return null;
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read the Google account settings", e);
		}
	}
}
