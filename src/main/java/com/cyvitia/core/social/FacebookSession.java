package com.cyvitia.core.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The Facebook sign-in of one activity: a login loads the person ("me") and reports it, or the
 * failure, to the SessionListener; the share dialog posts content for the signed-in person.
 */
public final class FacebookSession {

	/**
	 * Hears the end of a login: the user, or the exception it failed with.
	 */
	public interface SessionListener {
		void onSessionChanged(FacebookUser user, Exception exception);
	}

	/**
	 * The signed-in Facebook person.
	 */
	public static final class FacebookUser {
		public final String id;
		public final String username;
		public final String email;
		public final String firstName;
		public final String lastName;
		public final String gender;
		public final Uri pictureUri;
		/** The access token of the login. */
		public final String token;

		FacebookUser(JSONObject me, String token) {
			id = me.optString("id", null);
			username = me.optString("name", null);
			email = me.optString("email", null);
			firstName = me.optString("first_name", null);
			lastName = me.optString("last_name", null);
			gender = me.optString("gender", null);
			JSONObject picture = me.optJSONObject("picture");
			JSONObject data = picture != null ? picture.optJSONObject("data") : null;
			String url = data != null ? data.optString("url", null) : null;
			pictureUri = url != null ? Uri.parse(url) : null;
			this.token = token;
		}

		@Override
		public String toString() {
			return "FacebookUser{id=" + id + ", username=" + username + "}";
		}
	}

	/** The signed-in person, null until a login succeeds. */
	public FacebookUser currentUser;

	/** The content shown in the share dialog, until the dialog closes. */
	public ShareContent pendingShareContent;

	private final Activity activity;
	private final SessionListener listener;
	private final CallbackManager callbackManager;
	private ShareDialog shareDialog;

	public FacebookSession(Activity activity, SessionListener listener) {
		this.activity = activity;
		this.listener = listener;
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				loadUser(result.getAccessToken());
			}

			@Override
			public void onCancel() {
				FacebookSession.this.listener.onSessionChanged(null, new FacebookOperationCanceledException());
			}

			@Override
			public void onError(FacebookException error) {
				FacebookSession.this.listener.onSessionChanged(null, error);
			}
		});
	}

	/**
	 * Starts the login; false when it cannot be started.
	 */
	public boolean requestLogin() {
		if (activity.isFinishing()) {
			return false;
		}
		try {
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
			return true;
		} catch (FacebookException e) {
			return false;
		}
	}

	private void loadUser(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				if (response.getError() != null || me == null) {
					currentUser = null;
					listener.onSessionChanged(null, response.getError() != null ? response.getError().getException()
							: new FacebookException("No user"));
				} else {
					currentUser = new FacebookUser(me, accessToken.getToken());
					listener.onSessionChanged(currentUser, null);
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,first_name,last_name,gender,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * The dialog that shares content on the person's timeline.
	 */
	public ShareDialog getShareDialog() {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(activity);
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					pendingShareContent = null;
				}

				@Override
				public void onCancel() {
					pendingShareContent = null;
				}

				@Override
				public void onError(FacebookException error) {
					pendingShareContent = null;
				}
			});
		}
		return shareDialog;
	}

	/**
	 * Hands the result of a Facebook screen (login, share) to the SDK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void logout() {
		LoginManager.getInstance().logOut();
		currentUser = null;
	}
}
