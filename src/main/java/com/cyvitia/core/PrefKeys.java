package com.cyvitia.core;

/**
 * Keys of the values kept in AppPreferences.
 */
public final class PrefKeys {

    /** The session token sent as "token" with every request. */
    public static final String ACCESS_TOKEN = "access_token";

    /** The session secret (authsecret) of the login that made the token. */
    public static final String SECRET = "access_secret";

    /** The signed-in user's id. */
    public static final String USER_ID = "user_id";

    /** The event the app is about (the current games event). */
    public static final String EVENT_ID = "event_id";

    /** The raw JSON of the last settings reply. */
    public static final String SETTINGS = "settings";

    private PrefKeys() {
    }
}
