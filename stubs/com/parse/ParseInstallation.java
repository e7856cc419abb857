// Stands in for Parse's ParseInstallation (the push service's record of this device): values put
// on the installation are kept in memory and marked saved when saved; no push is ever delivered.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public final class ParseInstallation {

	private static final ParseInstallation CURRENT = new ParseInstallation();

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Object> saved = new HashMap<String, Object>();

	public static ParseInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public synchronized void saveInBackground() {
		saved.putAll(values);
	}

	/** A value as last saved. */
	public synchronized Object get(String key) {
		return saved.get(key);
	}
}
