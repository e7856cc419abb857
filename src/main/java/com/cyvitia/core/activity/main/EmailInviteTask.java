/*
 * Sends an app invitation to one email address in the background and tells the user the outcome in
 * a toast. doWork checks the session and the address, posts the token and the email as form fields
 * to the environment's "invite" URL, and returns the address. onResult reads any failure through
 * getError() and picks one of three messages for it.
 */
package com.cyvitia.core.activity.main;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Asks the server to send an invitation to the app to one email address (params[0]), then tells
 * the user how it went.
 */
final class EmailInviteTask extends ActivityTask {

    EmailInviteTask(Activity activity) {
        super(activity);
    }

    @Override
    protected final Object doWork(Object[] params) {
        String email = (String) params[0];
        Environment environment = Application.getEnvironment();
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        // The session is checked before the address, so a call with no token and an empty address
        // reports the token error, not the bad address.
        if (environment == null || TextUtils.isEmpty(token)) {
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        }
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("Email value is invalid");
        }

        // A form map, so the two values go as separate form fields rather than as JSON.
        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        postParams.add("token", token);
        postParams.add("email", email);

        Uri postUri = environment.buildUrl("invite");
        // The reply body is never used; the call matters only for whether it throws.
        environment.restTemplate.postForObject(postUri.toString(), postParams, String.class);
        // This return value reaches onResult, which puts it into the sent message.
        return email;
    }

    /**
     * A sent invitation names the address. A repeated invitation the server turns down as too
     * soon (429) says so; a rejected token signs the user out; any other failure is reported.
     */
    @Override
    protected final void onResult(Object email) {
        Activity activity = activityRef.get();
        // A screen that is gone or closing gets no toast.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Exception error = getError();
        if (error == null) {
            Toast.makeText(activity, activity.getString(R.string.email_invitation_sent_fmt, email),
                    Toast.LENGTH_SHORT).show();
        } else if (error instanceof HttpStatusCodeException
                && HttpStatus.TOO_MANY_REQUESTS.equals(((HttpStatusCodeException) error).getStatusCode())) {
            Toast.makeText(activity, R.string.error_invitation_too_soon, Toast.LENGTH_SHORT).show();
        } else if (AppUtils.handleServerError(error, activity)) {
            Toast.makeText(activity, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
