/*
 * Settings of the Facebook SDK stand-in (not part of the real SDK): the Facebook person that a login
 * succeeds as. It is read from the JSON file com/facebook/facebook-account.json on the class path
 * (stubs/com/facebook/facebook-account.json), or from the file named by the system property
 * "stubs.facebook.account"; that property set to "none" means no Facebook account, so a login fails
 * with a FacebookException. The object is what the Graph API's "me" request returns (id, name, email,
 * first_name, last_name, gender, optionally picture.data.url). The access token of a login is
 * "stub-facebook-token-" followed by the id.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FacebookAccount {

	private FacebookAccount() {
	}

	/** The configured person, or null when there is none. */
	public static JSONObject get() {
		final String file = System.getProperty("stubs.facebook.account");
		if ("none".equals(file)) {
			return null;
		}
		try (InputStream in = file != null ? new FileInputStream(file)
				: FacebookAccount.class.getResourceAsStream("/com/facebook/facebook-account.json")) {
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
			throw new IllegalStateException("Cannot read the Facebook account settings", e);
		}
	}
}
