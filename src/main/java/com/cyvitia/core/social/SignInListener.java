package com.cyvitia.core.social;

/**
 * Hears the results of a GooglePlusClient: 0 once connected with the profile loaded.
 */
public interface SignInListener {
	void onStatusChanged(GooglePlusClient client, int status);
}
