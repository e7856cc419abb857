package com.cyvitia.testsupport;

import backend.Backend;

/**
 * The backend replacement for tests, on the port the app's settings URL names.
 */
public final class TestBackend {

	private static Backend backend;

	private TestBackend() {
	}

	/** A fresh server with the seed data (an old one is stopped first). */
	public static synchronized Backend start() {
		stop();
		backend = Backend.start(Backend.DEFAULT_PORT);
		return backend;
	}

	public static synchronized void stop() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** The running server, or null. */
	public static synchronized Backend get() {
		return backend;
	}
}
