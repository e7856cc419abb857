package com.cyvitia.core.application;

import android.content.Context;

/**
 * Reports an initialisation state together with its context.
 */
public final class InitResult {
    public final Environment.INITIALISATION_STATE state;
    public final Context context;

    /**
     * Holds the state and context exactly as given. Neither is checked.
     */
    public InitResult(Environment.INITIALISATION_STATE state, Context context) {
        this.state = state;
        this.context = context;
    }
}
