// Stands in for Parse's ParseInstallation (the push service's record of this device): values put
// on the installation go nowhere; no push is ever delivered.
package com.parse;

public final class ParseInstallation {

	private static final ParseInstallation CURRENT = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public synchronized void put(String key, Object value) {
	}

	public synchronized void saveInBackground() {
	}
}
