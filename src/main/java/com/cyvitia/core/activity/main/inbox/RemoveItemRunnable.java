/*
 * Removes the listener's item from the outbox's OutboxAdapter; RemoveAnimationListener runs it on
 * the UI thread.
 */
package com.cyvitia.core.activity.main.inbox;

final class RemoveItemRunnable implements Runnable {
    final RemoveAnimationListener parent;

    RemoveItemRunnable(RemoveAnimationListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        ((OutboxAdapter)parent.outbox.getListAdapter()).remove(parent.item);
    }
}
