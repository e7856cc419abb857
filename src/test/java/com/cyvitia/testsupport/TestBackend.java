package com.cyvitia.testsupport;

import backend.Backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The backend replacement for tests, on the port the app's settings URL names.
 */
public final class TestBackend {

	private static Backend backend;

	private TestBackend() {
	}

	/**
	 * A fresh server with the seed data (an old one is stopped first). Another test run holding
	 * the port is waited for, up to ten minutes.
	 */
	public static synchronized Backend start() {
		stop();
		long end = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				backend = Backend.start(Backend.DEFAULT_PORT);
				return backend;
			} catch (IllegalStateException portTaken) {
				if (System.currentTimeMillis() > end) {
					throw portTaken;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					throw portTaken;
				}
			}
		}
	}

	public static synchronized void stop() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/**
	 * A seeded user acts on their own phone: a form POST to the server's API (e.g. "users/unfollow"
	 * with "followeeid=u1") under a session of that user.
	 */
	public static void postAs(String userId, String path, String form) throws IOException {
		HttpURLConnection request = (HttpURLConnection) new URL(get().url("/api/" + path)).openConnection();
		request.setDoOutput(true);
		try (OutputStream out = request.getOutputStream()) {
			out.write(("token=" + get().store().session(userId).get("token").getAsString() + "&" + form)
					.getBytes(StandardCharsets.UTF_8));
		}
		if (request.getResponseCode() != 200) {
			throw new IOException(path + " as " + userId + ": " + request.getResponseCode());
		}
	}

	/** The running server, or null. */
	public static synchronized Backend get() {
		return backend;
	}
}
