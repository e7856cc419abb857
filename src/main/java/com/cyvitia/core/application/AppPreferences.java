package com.cyvitia.core.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (session, cached settings, flags). Reads are static; writes go through
 * the instance from Application.getPreferences() and are stored by commit().
 */
public final class AppPreferences {

    static final String FILE_NAME = "cyvitia_preferences";

    private final SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences stored() {
        return Application.getPreferences().preferences;
    }

    /**
     * The stored string, or null.
     */
    public static String getString(String key) {
        return stored().getString(key, null);
    }

    public static long getLong(String key, long defaultValue) {
        return stored().getLong(key, defaultValue);
    }

    /**
     * Whether the flag was set with setFlag.
     */
    public static boolean getBoolean(String key) {
        return stored().getBoolean(key, false);
    }

    public static boolean contains(String key) {
        return stored().contains(key);
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public synchronized AppPreferences put(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public synchronized AppPreferences put(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public synchronized AppPreferences setFlag(String key) {
        edit().putBoolean(key, true);
        return this;
    }

    public synchronized AppPreferences remove(String key) {
        edit().remove(key);
        return this;
    }

    /**
     * Stores the changes made since the last commit.
     */
    public synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
