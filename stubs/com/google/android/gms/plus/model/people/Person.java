/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (not served):
 * the signed-in person, built from the configured Google account (see
 * com.google.android.gms.common.api.GoogleAccount).
 */
package com.google.android.gms.plus.model.people;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Person is an interface in Google Play services, but this stub is a final class filled from a
 * JSON account object.
 */
public final class Person {

	public static final class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public boolean hasUrl() {
			return !TextUtils.isEmpty(url);
		}

		public String getUrl() {
			return url;
		}
	}

	public static final class Organizations {
		private final String name;
		private final String title;

		Organizations(String name, String title) {
			this.name = name;
			this.title = title;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}
	}

	private final String displayName;
	private final Integer gender;
	private final Image image;
	private final List<Organizations> organizations = new ArrayList<Organizations>();

	public Person(JSONObject account) {
		displayName = account.optString("displayName", null);
		gender = account.has("gender") ? account.optInt("gender") : null;
		final String imageUrl = account.optString("imageUrl", "");
		image = imageUrl.isEmpty() ? null : new Image(imageUrl);
		final JSONArray list = account.optJSONArray("organizations");
		for (int i = 0; list != null && i < list.length(); i++) {
			final JSONObject organization = list.optJSONObject(i);
			organizations.add(new Organizations(organization.optString("name", null), organization.optString("title", null)));
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasGender() {
		return gender != null;
	}

	/** 0 male, 1 female, 2 other. */
	public int getGender() {
		return gender != null ? gender : 0;
	}

	public boolean hasImage() {
		return image != null;
	}

	public Image getImage() {
		return image;
	}

	public boolean hasOrganizations() {
		return !organizations.isEmpty();
	}

	public List<Organizations> getOrganizations() {
		return organizations;
	}
}
