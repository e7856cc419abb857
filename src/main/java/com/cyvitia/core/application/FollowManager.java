package com.cyvitia.core.application;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A helper class to initiate followership of a user and store request parameters to keep track of
 * those records for which this functionality has been triggered. The class is responsible for
 * sending the follow commands to the server.
 */
public final class FollowManager {

    /**
     * Maps a user id to the requested following state. An entry lives from requestFollow until
     * onFollowCompleted.
     */
    private static final Bundle pendingFollows = new Bundle();

    public static void sendFollowRequest(Environment environment, String token, String followeeId, boolean following) {
        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(followeeId)) {
            throw new IllegalArgumentException("Environment, follower id or token are not valid");
        }

        Uri postUri;
        if (following) {
            postUri = environment.buildUrl("users/follow");
        } else {
            postUri = environment.buildUrl("users/unfollow");
        }

        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        postParams.add("token", token);
        // The followee id goes in the form body rather than in the URI.
        postParams.add("followeeid", followeeId);

        // Send the request to the server.
        environment.restTemplate.postForObject(
                postUri.toString(),
                postParams,
                String.class);
    }

    public static boolean isFollowPending(String userId) {
        return pendingFollows.containsKey(userId);
    }

    public static boolean requestFollow(String userId, boolean following) {
        // Refuses a second request for a user while one is pending, so at most one follow task
        // runs per user.
        if (TextUtils.isEmpty(userId) || pendingFollows.containsKey(userId)) {
            return false;
        }

        FollowTask followTask = new FollowTask(userId, following);
        //noinspection unchecked
        followTask.execute();

        pendingFollows.putBoolean(userId, following);

        return true;
    }

    static void onFollowCompleted(String userId, boolean following, Exception error) {
        // Cleared before posting the result, so a listener can start a new request for the same
        // user right away.
        pendingFollows.remove(userId);

        EventBus.getDefault().post(new FollowResult(userId, following, error));
    }
}
