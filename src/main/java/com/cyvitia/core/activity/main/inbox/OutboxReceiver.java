package com.cyvitia.core.activity.main.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvitia.core.application.CyvitiaService;

/**
 * Reloads the outbox list when an item enters or leaves the outbox.
 */
final class OutboxReceiver extends BroadcastReceiver {

    final FragmentOutbox outbox;

    OutboxReceiver(FragmentOutbox outbox) {
        this.outbox = outbox;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The loader reads the arguments again, so a dismissed note stays hidden.
        if (CyvitiaService.ACTION_OUTBOX_CHANGED.equals(intent.getAction()) && outbox.isAdded()) {
            outbox.getLoaderManager().restartLoader(1, outbox.getArguments(), outbox);
        }
    }
}
