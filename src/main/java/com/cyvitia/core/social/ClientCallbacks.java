package com.cyvitia.core.social;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connection callbacks and failure listener that are passed to the client builder.
 */
final class ClientCallbacks implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	final GooglePlusClient owner;

	ClientCallbacks(final GooglePlusClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
		// The profile is stored before the listener is told, so the listener can already read it.
		owner.profile = PlusProfile.fromClient(owner.client);
		owner.onSuspended(0);
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		owner.client.connect(); // connect again
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		// While a resolution runs, new failures are dropped and the first stored result stays.
		if (owner.resolving) {
			// already resolving an error
		} else {
			owner.connectionResult = result;
			owner.resolveConnectionError();
		}
	}
}
