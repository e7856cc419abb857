package com.cyvitia.core.social;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Read-only snapshot of the signed-in person, created only through fromClient.
 */
public final class PlusProfile {
	public final String        displayName;
	public final Uri           imageUrl;
	public final String        organizationName;
	public final String        organizationTitle;
	public final String        id;
	public final int           gender;

	private PlusProfile(final String id, final com.google.android.gms.plus.a.a.a person) {
		this.id = id;
		displayName = person.f();
		// Falls back to 2 when person.e() is false.
		gender = person.e() ? person.d() : 2;
		if (person.j()) {
			organizationName = person.i().e();
			organizationTitle = person.i().d();
		} else {
			organizationName = null;
			organizationTitle = null;
		}
		// The image URL is kept only when both flags hold and the string is non-empty; otherwise
		// it is null.
		if (person.h() && person.g().e() && !TextUtils.isEmpty(person.g().d())) {
			imageUrl = Uri.parse(person.g().d());
		} else {
			imageUrl = null;
		}
	}

	public static PlusProfile fromClient(final com.google.android.gms.common.api.j client) {
		String id = com.google.android.gms.plus.d.h.b(client);
		com.google.android.gms.plus.a.a.a person = com.google.android.gms.plus.d.g.a(client);
		// Returns null rather than a partial profile when either the id or the person is missing.
		if (person == null || TextUtils.isEmpty(id)) {
			return null;
		} else {
			return new PlusProfile(id, person);
		}
	}
}
