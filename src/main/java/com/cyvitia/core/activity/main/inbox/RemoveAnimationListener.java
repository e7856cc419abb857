/*
 * When an outbox row's removal animation ends, queues removal of that item from the adapter on the
 * UI thread, but only while the fragment is still added and so has an activity.
 */
package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.ads.ListItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class RemoveAnimationListener extends AnimatorListenerAdapter {
    final FragmentOutbox outbox;
    final ListItem item;

    RemoveAnimationListener(FragmentOutbox outbox, ListItem item) {
        super();
        this.outbox = outbox;
        this.item = item;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (outbox.isAdded()) {
            outbox.getActivity().runOnUiThread(new RemoveItemRunnable(this));
        }
    }
}
