/*
 * Event list adapter for past events that hides the bookmark button on both event row types. The
 * parent's bindItemView runs first and attaches the bookmark click listener. This override then
 * sets the button to GONE, so past events cannot be bookmarked from the list.
 */
package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class PastEventListAdapter extends EventListAdapter {

    final FragmentPastBase pastFragment;

    public PastEventListAdapter(final FragmentPastBase fragment,
                                final Context context,
                                final SortedMap sortedItems) {
        super(fragment, context, sortedItems);
        pastFragment = fragment;
    }

    @Override
    public final void bindItemView(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
        // The parent has already attached the click listener, so hiding the button here makes that
        // listener unreachable.
        super.bindItemView(holder, item, position, parent);

        switch (item.type) {
            case 29: { // single team event
                ((EventImageViewHolder) holder).bookmarkButton.setVisibility(View.GONE);
                break;
            }
            case 28: { // team on team event
                ((EventActionViewHolder) holder).bookmarkButton.setVisibility(View.GONE);
                break;
            }
            default: break;
        }
    }
}
