/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Only the "me" request: it answers, on
 * the main thread, with the configured person (see FacebookAccount) when the token is that person's,
 * else with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** "fields" names the fields wanted; the stand-in answers with all the person's fields. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final JSONObject me = FacebookAccount.get();
				if (me != null && accessToken != null
						&& ("stub-facebook-token-" + me.optString("id")).equals(accessToken.getToken())) {
					callback.onCompleted(me, new GraphResponse(null));
				} else {
					callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
							new FacebookException("Invalid OAuth access token."))));
				}
			}
		});
	}
}
