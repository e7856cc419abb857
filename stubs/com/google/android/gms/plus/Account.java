/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Account (not served); see Plus.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

	/** The e-mail address of the signed-in account. */
	String getAccountName(GoogleApiClient client);

	/** Forgets the account chosen for this app. The stand-in has only the configured account. */
	void clearDefaultAccount(GoogleApiClient client);
}
