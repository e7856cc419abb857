package com.cyvitia.core.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvitia.core.social.FacebookSession;
import com.cyvitia.core.social.GooglePlusClient;
import com.cyvitia.core.social.PlusProfile;
import com.cyvitia.core.social.SignInListener;

/**
 * Base of the app's activities: a state bundle that survives recreation, and the Facebook and
 * Google+ sign-in clients, whose results arrive in onFacebookSessionChanged and
 * onGooglePlusConnectionResult.
 */
public abstract class BaseActivity extends AppCompatActivity implements FacebookSession.SessionListener, SignInListener {

    /**
     * The request code of a Google+ connection resolution.
     */
    public static final int REQUEST_GOOGLE_PLUS_RESOLUTION = 37345;

    /**
     * Values that must outlive a recreation of the activity; saved with the instance state.
     */
    protected Bundle stateBundle;

    public FacebookSession facebookSession;

    public GooglePlusClient googlePlusClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateBundle = savedInstanceState != null ? savedInstanceState.getBundle("state_bundle") : null;
        if (stateBundle == null) {
            stateBundle = new Bundle();
        }

        facebookSession = new FacebookSession(this, this);
        googlePlusClient = new GooglePlusClient(this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("state_bundle", stateBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GOOGLE_PLUS_RESOLUTION) {
            // The resolution is over; a resolved error lets the client connect again.
            googlePlusClient.resolving = false;
            if (resultCode == RESULT_OK && !googlePlusClient.client.isConnected()) {
                googlePlusClient.client.connect();
            } else if (resultCode != RESULT_OK) {
                onGooglePlusConnectionResult(googlePlusClient, resultCode);
            }
        } else {
            facebookSession.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (googlePlusClient.client.isConnected()) {
            googlePlusClient.client.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Starts a Facebook login; false when it cannot be started. The result arrives in
     * onFacebookSessionChanged.
     */
    public final boolean requestFacebookLogin() {
        return facebookSession.requestLogin();
    }

    /**
     * The signed-in Google+ person, or null.
     */
    public final PlusProfile getGooglePlusProfile() {
        return googlePlusClient.profile;
    }

    @Override
    public final void onSessionChanged(FacebookSession.FacebookUser user, Exception exception) {
        onFacebookSessionChanged(user, exception);
    }

    @Override
    public final void onStatusChanged(GooglePlusClient client, int status) {
        onGooglePlusConnectionResult(client, status);
    }

    /**
     * A Facebook login ended: the user, or the exception it failed with.
     */
    protected void onFacebookSessionChanged(FacebookSession.FacebookUser user, Exception exception) {
    }

    /**
     * A Google+ connection ended: 0 when connected with the profile loaded.
     */
    public void onGooglePlusConnectionResult(GooglePlusClient client, int result) {
    }
}
