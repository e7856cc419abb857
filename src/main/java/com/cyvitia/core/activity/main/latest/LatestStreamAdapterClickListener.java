/*
 * Dismisses the dual event note row in the latest stream. On click it saves a preference flag,
 * switches the fragment's loader arguments so the note is hidden, animates the card away, and then
 * removes the row's item from the adapter. The holder comes from the tag the adapter sets when it
 * binds type 22 rows.
 */
package com.cyvitia.core.activity.main.latest;

import android.os.Bundle;
import android.view.View;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

final class LatestStreamAdapterClickListener implements View.OnClickListener {
    final LatestStreamAdapter adapter;

    LatestStreamAdapterClickListener(LatestStreamAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        final int itemPosition = (Integer) view.getTag(ViewIds.tag_id_position);
        final ActionViewHolder viewHolder = (ActionViewHolder) view.getTag(ViewIds.tag_id_parent_view_container);
        final ListItem item = (ListItem) adapter.getItem(itemPosition);
        final LatestStreamFragment fragment = adapter.latestFragment;
        View cardView = viewHolder.rootView;

        AppPreferences preferences = Application.getPreferences();
        // Sets the same key that LatestStreamFragment.canLoadMore reads, and commits it at once.
        preferences.setFlag("hide_latest_dual_event_note");
        preferences.commit();

        Bundle args = fragment.getArguments();
        // Changes this fragment's own arguments, so its later database and remote loads also pass
        // true to createArgs.
        args.putBundle(":db_loader_args", LatestLoaders.DBLoaderLatestStream.createArgs(true));
        args.putBundle(":remote_loader_args", LatestLoaders.RemoteLoaderLatestStream.createArgs(true));

        AnimatorSet animator = ViewAnimator.createRemoveAnimator(cardView);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Skipped when the fragment was detached during the animation. The item captured
                // at click time, not its position, is removed from whatever adapter the list holds
                // at that point.
                if (fragment.isAdded()) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            LatestStreamAdapter sectionAdapter = (LatestStreamAdapter) fragment.getListAdapter();
                            sectionAdapter.remove(item);
                        }
                    });
                }
            }
        });

        animator.start();
    }
}
