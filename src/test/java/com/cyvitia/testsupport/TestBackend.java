package com.cyvitia.testsupport;

import backend.Backend;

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

	/** The running server, or null. */
	public static synchronized Backend get() {
		return backend;
	}
}
