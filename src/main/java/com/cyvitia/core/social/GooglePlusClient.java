package com.cyvitia.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.cyvitia.core.activity.base.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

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

	public GoogleApiClient client;
	SignInListener listener;

	public GooglePlusClient(final AppCompatActivity activity, final SignInListener signInListener) {
		listener = signInListener;
		// The same callbacks hear both the connection events and the failures.
		this.clientCallbacks = new ClientCallbacks(this);
		// add the Plus API and its login scope
		client = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this.clientCallbacks)
				.addOnConnectionFailedListener(this.clientCallbacks)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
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
			if (connectionResult.hasResolution()) {
				try {
					// Set before the resolution starts so that failures reported meanwhile are
					// ignored by ClientCallbacks.
					resolving = true;
					Context context = client.getContext();
					if (context instanceof Activity) {
						// This request code differs from the one ErrorDialogFragment uses for its
						// dialog.
						connectionResult.startResolutionForResult((Activity) context, BaseActivity.REQUEST_GOOGLE_PLUS_RESOLUTION);
					}
				} catch (IntentSender.SendIntentException e) {
					// Cleared so the next failure is handled again, then client.connect() is called as
					// after a suspension.
					resolving = false;
					client.connect();
				}
			} else {
				// if no resolution is available, display an error dialog
				int code = connectionResult.getErrorCode();
				Context context = client.getContext();
				if (context instanceof FragmentActivity) {
					ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
					dialogFragment.setArguments(ErrorDialogFragment.createArguments(code));
					((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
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
