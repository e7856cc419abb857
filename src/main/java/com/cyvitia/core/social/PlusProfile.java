/*
 * Builds an immutable snapshot of the signed-in user from a connected client. fromClient reads the
 * account name and current person and returns null if either is missing; otherwise the private
 * constructor copies name, gender, first organization and image URL.
 */
package com.cyvitia.core.social;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public final class PlusProfile {
	public final String        displayName;
	public final Uri           imageUrl;
	public final String        organizationName;
	public final String        organizationTitle;
	public final String        id;
	public final int           gender;

	private PlusProfile(final String id, final Person person) {
		this.id = id;
		displayName = person.getDisplayName();
		// Falls back to 2 (other) when the person has no gender.
		gender = person.hasGender() ? person.getGender() : 2;
		if (person.hasOrganizations()) {
			// Only the first organization is kept, and both name and title come from that same
			// entry.
			organizationName = person.getOrganizations().get(0).getName();
			organizationTitle = person.getOrganizations().get(0).getTitle();
		} else {
			organizationName = null;
			organizationTitle = null;
		}
		// Stays null unless an image exists with a non-empty URL string.
		if (person.hasImage() && person.getImage().hasUrl() && !TextUtils.isEmpty(person.getImage().getUrl())) {
			imageUrl = Uri.parse(person.getImage().getUrl());
		} else {
			imageUrl = null;
		}
	}

	/**
	 * The account name becomes the profile id.
	 */
	public static PlusProfile fromClient(final GoogleApiClient client) {
		String id = Plus.AccountApi.getAccountName(client);
		Person person = Plus.PeopleApi.getCurrentPerson(client);
		if (person == null || TextUtils.isEmpty(id)) {
			return null;
		} else {
			return new PlusProfile(id, person);
		}
	}
}
