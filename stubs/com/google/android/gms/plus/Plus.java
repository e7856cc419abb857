/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus (not served): the Plus API of
 * the signed-in Google account (see com.google.android.gms.common.api.GoogleAccount for where the
 * account comes from). Reading the account needs a connected client, as with the real API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

public final class Plus {

	public static final Api API = new Api("Plus.API");

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			final JSONObject account = connectedAccount(client);
			return account == null ? null : new Person(account);
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			final JSONObject account = connectedAccount(client);
			return account == null ? null : account.optString("accountName", null);
		}

		@Override
		public void clearDefaultAccount(GoogleApiClient client) {
			connectedAccount(client);
		}
	};

	private Plus() {
	}

	private static JSONObject connectedAccount(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return GoogleAccount.get();
	}
}
