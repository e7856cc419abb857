/*
 * Binds event rows for the attended-events list by reusing EventListAdapter binding and then
 * hiding one view for two item types. The owning FragmentAttendedEvents is passed to the base
 * constructor and also kept in a field.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.events.EventListAdapter;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class AttendedEventsAdapter extends EventListAdapter {
    final FragmentAttendedEvents events;

    public AttendedEventsAdapter(FragmentAttendedEvents events,
            Context context,
            SortedMap<Integer, ItemRenderer> typeRenderers) {
        super(events, context, typeRenderers);
        this.events = events;
    }

    @Override
    protected final void bindItemView(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {
        // The base binding runs first, so the GONE set below is applied after, and wins over,
        // whatever visibility the base binding gave those views.
        super.bindItemView(holder, item, position, group);

        // Item types 28 and 29 each have a view that is hidden in this list
        switch (item.type) {
            case 28:
                ((EventActionViewHolder) holder).actionView.setVisibility(View.GONE);
                break;

            case 29:
                ((EventImageViewHolder) holder).actionView.setVisibility(View.GONE);
                break;
        }
    }
}
