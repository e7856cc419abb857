/*
 * Clears the stored session on the worker, then passes the given initialisation state to the
 * Environment. If activityRef no longer yields the Environment, nothing is reported.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.ads.ActivityTask;

final class StateNotifyTask extends ActivityTask {

    final Environment.INITIALISATION_STATE state;

    @Override
    protected final Object doWork(Object[] params) {
        Environment.clearSession();
        return null;
    }

    @Override
    protected final void onResult(Object result) {
        // Report the state to the environment
        Environment environment = activityRef.get();
        if (environment != null) {
            environment.notifyState(state);
        }
    }

    protected StateNotifyTask(Environment environment, Environment.INITIALISATION_STATE state) {
        super(environment);
        this.state = state;
    }
}
