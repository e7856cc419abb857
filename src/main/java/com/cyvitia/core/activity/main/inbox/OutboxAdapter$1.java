package com.cyvitia.core.activity.main.inbox;

import android.view.View;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionViewHolder;

/**
 * Dismisses the outbox note. It records that the note is hidden, then animates the cell away and
 * removes the item when the animation ends.
 */
final class OutboxAdapter$1 implements View.OnClickListener {

    final OutboxAdapter outerAdapter;

    OutboxAdapter$1(OutboxAdapter adapter) {
        outerAdapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        // The clicked view must carry a position tag, or the unboxing cast fails.
        final ListItem item = (ListItem) outerAdapter.getItem((Integer) view.getTag(ViewIds.tag_id_position));
        final ActionViewHolder vh = (ActionViewHolder) view.getTag(ViewIds.tag_id_parent_view_container);
        final FragmentOutbox outbox = outerAdapter.outbox;
        final View viewToAnimateAway = vh.rootView;
        final AppPreferences p = Application.getPreferences();
        // The hide flag goes into both preferences and the fragment's arguments. Arguments survive
        // fragment recreation, so the note stays hidden either way.
        p.setFlag("hide_outbox_note");
        p.commit();
        outbox.getArguments().putBoolean("hide_note", true);
        final com.a.a.d animator = ViewAnimator.createRemoveAnimator(viewToAnimateAway);
        // The listener is attached before the animation starts, so the end callback is in place
        // when the animation finishes.
        animator.a(new FragmentOutbox.RemoveAnimationListener(outbox, item));
        animator.a();
    }
}
