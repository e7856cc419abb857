package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's plain (non-list) fragments. It keeps three bundles across view and instance
 * recreation: savedState (what the view showed, written when it goes away and read when it is
 * built again), the state bundle (the screen's own flags) and the ids of the users already
 * refreshed from the server in this screen.
 */
public abstract class BaseFilterFragment extends Fragment {
    private static final String KEY_SAVED_STATE = ":saved_state";
    private static final String KEY_STATE = ":state";
    private static final String KEY_LOADED_USER_IDS = ":loaded_user_ids";

    protected Bundle savedState = new Bundle();
    private Bundle stateBundle = new Bundle();
    private Bundle loadedUserIds = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SAVED_STATE)) {
                savedState = savedInstanceState.getBundle(KEY_SAVED_STATE);
            }
            if (savedInstanceState.containsKey(KEY_STATE)) {
                stateBundle = savedInstanceState.getBundle(KEY_STATE);
            }
            if (savedInstanceState.containsKey(KEY_LOADED_USER_IDS)) {
                loadedUserIds = savedInstanceState.getBundle(KEY_LOADED_USER_IDS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_SAVED_STATE, savedState);
        outState.putBundle(KEY_STATE, stateBundle);
        outState.putBundle(KEY_LOADED_USER_IDS, loadedUserIds);
    }

    /**
     * The screen's own flags, kept across instance state.
     */
    public Bundle getStateBundle() {
        return stateBundle;
    }

    /**
     * Ids (as keys) of the users this screen has already refreshed from the server.
     */
    public Bundle getLoadedUserIds() {
        return loadedUserIds;
    }

    /**
     * The user this screen shows, if it shows one; null otherwise.
     */
    protected String getUserId() {
        return null;
    }

    /**
     * The post this screen shows, if it shows one; null otherwise.
     */
    protected String getPostId() {
        return null;
    }
}
