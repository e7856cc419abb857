package com.cyvitia.core.ads;

import java.lang.ref.WeakReference;

/**
 * <code>ApiTask</code> that belongs to an owner (an activity, a fragment or the environment)
 * without keeping it alive: the owner is held weakly, so a result that arrives after the owner is
 * gone finds it null. Subclasses do their work in doWork and take the result in onResult; a
 * failure of doWork is kept for getError() and onResult gets null. Being an ApiTask, it can be
 * kept and cancelled wherever a screen keeps its running ApiTask.
 */
public abstract class ActivityTask extends ApiTask<Object, Object, Object> {

    /**
     * Public so an owner that stops can let go of a task still running (activityRef.clear()).
     */
    public final OwnerRef activityRef;

    protected ActivityTask(Object owner) {
        activityRef = new OwnerRef(owner);
    }

    /**
     * The work, off the UI thread; a failure is kept for getError() and onResult gets null.
     */
    @Override
    protected abstract Object doWork(Object[] params);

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
