package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.ads.ListItem;

final class RemoveAnimationListener extends com.a.a.c {
    final FragmentOutbox outbox;
    final ListItem item;

    RemoveAnimationListener(FragmentOutbox outbox, ListItem item) {
        super();
        this.outbox = outbox;
        this.item = item;
    }

    @Override
    public final void b(com.a.a.a animation) {
        // Once the fragment is not added, getActivity() may be null, and the removal is dropped.
        if (outbox.isAdded()) {
            outbox.getActivity().runOnUiThread(new RemoveItemRunnable(this));
        }
    }
}
