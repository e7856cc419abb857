/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. A login shows no Facebook screen:
 * on the main thread it succeeds as the configured person (see com.facebook.FacebookAccount), or fails
 * with a FacebookException when none is configured. The outcome goes to the callback registered last
 * (the one of the activity created most recently).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

public final class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final JSONObject person = FacebookAccount.get();
				if (person == null) {
					if (target != null) {
						target.onError(new FacebookException("No Facebook account is set up on this device."));
					}
					return;
				}
				if (target != null) {
					target.onSuccess(new LoginResult(new AccessToken("stub-facebook-token-" + person.optString("id"))));
				}
			}
		});
	}

	/** The stand-in keeps no session: the next login asks FacebookAccount again. */
	public void logOut() {
	}
}
