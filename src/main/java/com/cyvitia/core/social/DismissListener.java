/*
 * Callback a host activity implements to hear that the error dialog closed.
 */
package com.cyvitia.core.social;

public interface DismissListener {
	public void onDismissed();
}
