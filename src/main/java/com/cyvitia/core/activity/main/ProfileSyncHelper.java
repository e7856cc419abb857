package com.cyvitia.core.activity.main;

/**
 * The screen that opens a user's profile from a notification, loading the user first from the
 * local database or the server (MainActivityBase$1).
 */
public interface ProfileSyncHelper {
}
