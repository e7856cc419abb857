package com.cyvitia.core.application;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.datatype.dbmodel.DBFollower;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;

/**
 * Sends a follow or unfollow request and refreshes both the current user and the target user. It
 * then stores the following flag locally.
 */
final class FollowTask extends ApiTask {

    final String userId;
    final boolean following;

    @Override
    public final Object doWork(Object[] params) {
        // Make sure our credentials are here.
        Environment environment = Application.getEnvironment();
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        String ownerId = AppPreferences.getString(PrefKeys.USER_ID);

        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(ownerId)) {
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        }

        // Send follow command to the server
        FollowManager.sendFollowRequest(environment, token, userId, following);

        // Refresh the current user's information from the server.
        DBUser owner = ProfileSync.fetchCurrentUser(environment, token, ownerId);

        // Reload information about the user and set the following status.
        DBUser user = ProfileSync.fetchUserById(environment, token, userId);
        // Set on the freshly fetched record before saving, so the fetched data does not replace
        // the requested state.
        user.setIamFollowing(following);
        user.Save();
        // The user's stored followers and the owner's stored followees are dropped, so both lists
        // load what the server now has.
        new Delete().from(DBFollower.class)
                .where("followee = ? or follower = ?", user.getId(), owner.getId()).execute();

        return null;
    }

    @Override
    public final void onResult(Object result) {
        // Reports success or failure. Either way, the pending entry for this user is removed.
        FollowManager.onFollowCompleted(userId, following, getError());
    }

    protected FollowTask(String userId, boolean following) {
        this.userId = userId;
        this.following = following;
    }
}
