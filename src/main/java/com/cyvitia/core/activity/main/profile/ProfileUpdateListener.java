package com.cyvitia.core.activity.main.profile;

/**
 * Looked up by ProfileUpdateTask and called only after a successful save.
 */
public interface ProfileUpdateListener {

    /**
     * Calls when user's profile has been updated
     */
    void onProfileUpdated();
}
