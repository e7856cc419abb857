package com.cyvitia.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.ab;
import com.google.android.gms.common.api.al;
import com.google.android.gms.common.api.am;
import com.google.android.gms.common.api.ao;
import com.google.android.gms.common.api.ap;
import com.google.android.gms.common.api.aq;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.internal.aw;
import com.google.android.gms.internal.nd;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one Google API client for Plus sign-in; ClientCallbacks receives its connection events and
 * failures, and results reach the SignInListener.
 */
public class GooglePlusClient {
	static final String TAG = GooglePlusClient.class.getName();
	public ConnectionResult connectionResult;
	/** True while a connection error is being resolved. */
	public boolean resolving;
	public final AtomicBoolean authNeeded = new AtomicBoolean(false);
	public final String accountName = null;
	public PlusProfile profile;

	public com.google.android.gms.common.api.j client;
	SignInListener listener;

	public GooglePlusClient(final android.support.v7.app.j activity, final SignInListener signInListener) {
		listener = signInListener;
		// The callbacks must exist before the builder is filled, since the same instance is
		// registered in both builder.j and builder.k.
		this.clientCallbacks = new ClientCallbacks(this);
		k builder = new k(activity);
		builder.j.add(this.clientCallbacks);
		builder.k.add(this.clientCallbacks);
		if (!TextUtils.isEmpty(accountName)) {
			ClientCallbacks callbacks = this.clientCallbacks;
			nd serverAuth = builder.l;
			serverAuth.a = true;
			serverAuth.b = true;
			aw.a((Object) accountName);
			aw.b(serverAuth.c == null || serverAuth.c.equals(accountName), "two different server client ids provided");
			serverAuth.c = accountName;
			serverAuth.d = aw.a(callbacks);
		}
		// add the Plus API and its login scope
		com.google.android.gms.common.api.c plusApi = com.google.android.gms.plus.d.c;
		builder.c.put(plusApi, null);
		builder.a.addAll(plusApi.c);
		Scope loginScope = com.google.android.gms.plus.d.d;
		builder.a.add(loginScope);
		aw.b(!builder.c.isEmpty(), "must call addApi() to add at least one API");
		// build the client, auto-managed when a client id was set on the builder
		com.google.android.gms.common.api.j apiClient;
		// Exactly one of three construction paths runs, depending on whether builder.e or
		// builder.f is non-negative.
		if (builder.e >= 0) {
			al manager = al.a(builder.d);
			apiClient = new ab(builder.b.getApplicationContext(), builder.h, builder.a(), builder.i, builder.c, builder.j, builder.k, builder.e, -1);
			int clientId = builder.e;
			n failedListener = builder.g;
			aw.a(apiClient, "GoogleApiClient instance cannot be null");
			// An id can be registered only once; a second client with the same id fails this
			// check.
			aw.a(manager.c.indexOfKey(clientId) < 0, "Already managing a GoogleApiClient with id " + clientId);
			am managedClient = new am(manager, clientId, apiClient, failedListener);
			manager.c.put(clientId, managedClient);
			if (manager.a && !manager.b) {
				apiClient.b();
			}
		} else if (builder.f >= 0) {
			ao loaderManager = ao.a(builder.d);
			int loaderId = builder.f;
			ap existing;
			// An existing client for the loader id is reused only while the loader manager is
			// attached to an activity.
			if (loaderManager.getActivity() != null && (existing = loaderManager.a(loaderId)) != null) {
				apiClient = existing.a;
			} else {
				apiClient = null;
			}
			if (apiClient == null) {
				apiClient = new ab(builder.b.getApplicationContext(), builder.h, builder.a(), builder.i, builder.c, builder.j, builder.k, -1, builder.f);
			}
			int clientId = builder.f;
			n failedListener = builder.g;
			aw.a(apiClient, "GoogleApiClient instance cannot be null");
			aw.a(loaderManager.a.indexOfKey(clientId) < 0, "Already managing a GoogleApiClient with id " + clientId);
			aq managedClient = new aq(apiClient, failedListener, (byte) 0);
			loaderManager.a.put(clientId, managedClient);
			if (loaderManager.getActivity() != null) {
				LoaderManager.enableDebugLogging(false);
				loaderManager.getLoaderManager().initLoader(clientId, null, loaderManager);
			}
		} else {
			apiClient = new ab(builder.b, builder.h, builder.a(), builder.i, builder.c, builder.j, builder.k, -1, -1);
		}

		client = apiClient;
	}

	/**
	 * Forwards the status to the listener; ClientCallbacks passes 0 after connecting, once the
	 * profile has been loaded.
	 */
	public final void onSuspended(final int status) {
		if (clientCallbacks != null) {
			listener.onStatusChanged(this, status);
		}
	}

	public final void resolveConnectionError() {
		if (connectionResult != null) {
			if (connectionResult.a()) { // has resolution
				try {
					// Set before the resolution starts so that failures reported meanwhile are
					// ignored by ClientCallbacks.
					resolving = true;
					Context mContext = client.a();
					if (mContext instanceof Activity) {
						// This request code differs from the one ErrorDialogFragment uses for its
						// dialog.
						connectionResult.a((Activity) mContext, 151032289);
					}
				} catch (IntentSender.SendIntentException e) {
					// Cleared so the next failure is handled again, then client.b() is called as
					// after a suspension.
					resolving = false;
					client.b();
				}
			} else {
				// if no resolution is available, display an error dialog
				int code = connectionResult.c;
				Context mContext = client.a();
				if (mContext instanceof FragmentActivity) {
					ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
					dialogFragment.setArguments(ErrorDialogFragment.createArguments(code));
					((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
							.add(dialogFragment, "google_error_dialogue").commit();
				}
				// No resolution is pending, so the next failure is handled normally.
				resolving = false;
			}
		}
	}

	private ClientCallbacks clientCallbacks;

	public static void noOp() {
	}
}
