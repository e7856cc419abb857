package com.cyvitia.core.social;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.p;
import com.google.android.gms.common.internal.aw;

import java.util.HashSet;
import java.util.Set;

/**
 * Connection callbacks and failure listener that are passed to the client builder.
 */
final class ClientCallbacks implements l, n,
		o {

	final GooglePlusClient owner;

	ClientCallbacks(final GooglePlusClient owner) {
		this.owner = owner;
	}

	@Override
	public final void a(Bundle connectionHint) {
		// The profile is stored before the listener is told, so the listener can already read it.
		owner.profile = PlusProfile.fromClient(owner.client);
		owner.onSuspended(0);
	}

	@Override
	public final void a(int cause) {
		owner.client.b(); // connect again
	}

	@Override
	public final p a(String scope) {
		// The Plus login scope is requested only while authNeeded is set; otherwise no further
		// auth is reported.
		p result;
		if (owner.authNeeded.get()) {
			Set<Scope> needed = new HashSet<Scope>();
			needed.add(com.google.android.gms.plus.d.d);
			aw.b(!needed.isEmpty(),
					"A non-empty scope set is required if further auth is needed.");
			result = new p(true, needed);
		} else {
			result = new p(false, null);
		}
		return result;
	}

	@Override
	public final boolean b(String authCode) {
		// Clearing the flag makes later scope requests report that no further auth is needed.
		owner.authNeeded.set(false);
		return true; // nothing is uploaded, success is reported
	}

	@Override
	public final void a(ConnectionResult result) {
		// While a resolution runs, new failures are dropped and the first stored result stays.
		if (owner.resolving) {
			// already resolving an error
		} else {
			owner.connectionResult = result;
			owner.resolveConnectionError();
		}
	}
}
