package com.cyvitia.core.ads;

import android.os.AsyncTask;

import com.cyvitia.core.util.ErrorLogger;

import java.lang.ref.WeakReference;

/**
 * <code>AsyncTask</code> that belongs to an owner (an activity, a fragment or the environment)
 * without keeping it alive: the owner is held weakly, so a result that arrives after the owner is
 * gone finds it null. Subclasses do their work in doWork and take the result in onResult; a
 * failure of doWork is kept for getError() and onResult gets null.
 */
public abstract class ActivityTask extends AsyncTask<Object, Object, Object> {

    protected final OwnerRef activityRef;

    private Exception error;

    protected ActivityTask(Object owner) {
        activityRef = new OwnerRef(owner);
    }

    /**
     * Runs on the UI thread before the work starts.
     */
    protected void onStart() {
    }

    /**
     * The work, off the UI thread.
     */
    protected abstract Object doWork(Object[] params);

    /**
     * The result of doWork, on the UI thread; null when it failed.
     */
    protected void onResult(Object result) {
    }

    /**
     * What doWork failed with, or null.
     */
    public final Exception getError() {
        return error;
    }

    @Override
    protected final void onPreExecute() {
        onStart();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            error = null;
            return doWork(params);
        } catch (Exception e) {
            error = e;
            ErrorLogger.log(getClass().getSimpleName(), "Failed to run the task.", e);
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        onResult(result);
    }

    /**
     * A weak reference to the task's owner, read as the owner's type.
     */
    public static final class OwnerRef {

        private final WeakReference<Object> reference;

        OwnerRef(Object owner) {
            reference = new WeakReference<Object>(owner);
        }

        @SuppressWarnings("unchecked")
        public <T> T get() {
            return (T) reference.get();
        }

        public void clear() {
            reference.clear();
        }
    }
}
