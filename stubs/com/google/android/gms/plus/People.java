/*
 * Stand-in for Google Play services' com.google.android.gms.plus.People (not served); see Plus.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {

	/** The signed-in person, or null. */
	Person getCurrentPerson(GoogleApiClient client);
}
