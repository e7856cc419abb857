package com.cyvitia.core.activity.main.inbox;

import android.support.v4.app.ListFragment;

/**
 * Scrolls a list to a row once the list has taken in its new rows; does nothing once the
 * fragment's view is gone.
 */
public final class ScrollToPositionRunnable implements Runnable {

    final ListFragment fragment;
    final int position;

    public ScrollToPositionRunnable(ListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        if (fragment.getView() != null) {
            fragment.setSelection(position);
        }
    }
}
