/*
 * Immutable report of a finished follow or unfollow request, holding the user id, the requested
 * state and any error.
 */
package com.cyvitia.core.application;

public final class FollowResult {
    public final String userId;
    public final boolean following;
    public final Exception error;

    FollowResult(String userId, boolean following, Exception error) {
        this.userId = userId;
        this.following = following;
        this.error = error;
    }
}
