/*
 * Binds event rows and the load-more row for the events lists, linking their views back to the
 * owning fragment. bindItemView lets the parent adapter fill the row, then points the bookmark
 * button of either event row type at one shared listener. That listener reads the row position
 * from the button's tag, looks up the ListItem and passes its DBEvent to the fragment's
 * toggleBookmark. bindItemData asks the fragment for the next page whenever a type 19 row is
 * bound.
 */
package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

public class EventListAdapter extends com.cyvitia.core.activity.main.EventListAdapter {

    /**
     * Receives bookmark clicks and page requests; set once in the constructor.
     */
    final EventListBaseFragment fragment;

    public EventListAdapter(final EventListBaseFragment fragment,
                             final Context context,
                             final SortedMap sortedItems) {
        super(context, sortedItems);
        this.fragment = fragment;
    }

    @Override
    protected void bindItemView(final ViewHolder viewHolder, final ListItem item, final int position, ViewGroup parent) {
        // Runs first so the parent has filled the holder before the listener is attached.
        super.bindItemView(viewHolder, item, position, parent);

        switch (item.type) {
            case 28 : { // team on team event
                ((EventActionViewHolder)viewHolder).bookmarkButton.setOnClickListener(clickListener);
                break;
            }
            case 29 : { // single team event
                ((EventImageViewHolder)viewHolder).bookmarkButton.setOnClickListener(clickListener);
                break;
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Depends on an Integer stored under tag_id_position on the button during binding.
            Integer position = (Integer)v.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem)getItem(position);
            fragment.toggleBookmark((ImageButton)v, (DBEvent)item.data);
        }
    };

    @Override
    protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
        super.bindItemData(holder, item, position, parent);

        // Type 19 is the value EventListBaseFragment returns from getLoadMoreItemId.
        switch (item.type) {
            case 19 : // load more row
                // Runs each time this row is bound, so it fires again whenever the row is rebound.
                fragment.loadNextPage();
                break;
        }
    }
}
