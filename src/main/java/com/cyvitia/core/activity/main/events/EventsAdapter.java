/*
 * Extends the event list adapter with two hooks into the owning fragment. Bookmark buttons on item
 * types 28 and 29 call its toggleBookmark, and binding an item of type 19 makes it load the next
 * page.
 */
package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

public final class EventsAdapter extends EventListAdapter {

	/**
	 * Receives every bookmark toggle and next-page request from this adapter.
	 */
	final BookmarkedEventsHelper fragment;

	public EventsAdapter(final BookmarkedEventsHelper fragment, final Context context, final SortedMap data) {
		super(context, data);
		this.fragment = fragment;
	}

	/**
	 * One listener shared by all bookmark buttons; it finds the event through the position tag, so
	 * the item at that position must hold a DBEvent.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View button) {
			// The list position of the item is stored as a tag on the view.
			final Integer position = (Integer) button.getTag(ViewIds.tag_id_position);
			final ListItem listItem = (ListItem) getItem(position);
			fragment.toggleBookmark((ImageButton)button, (DBEvent) listItem.data);
		}
	};

	@Override
	protected final void bindItemView(final ViewHolder holder, final ListItem listItem, final int position,
	                            final ViewGroup parent) {
		// The base class binds first; only the bookmark button listener is added here, and other
		// types are left as the base class set them.
		super.bindItemView(holder, listItem, position, parent);
		switch (listItem.type) {
			case 28:{
				final EventActionViewHolder actionHolder = (EventActionViewHolder) holder;
				actionHolder.bookmarkButton.setOnClickListener(clickListener);
				break;
			}
			case 29:{
				final EventImageViewHolder imageEventHolder = (EventImageViewHolder) holder;
				imageEventHolder.bookmarkButton.setOnClickListener(clickListener);
				break;
			}
		}
	}

	@Override
	protected final void bindItemData(final ViewHolder holder, final ListItem listItem, final int position,
	                            final ViewGroup parent) {
		super.bindItemData(holder, listItem, position, parent);
		// The request fires on every bind of a type 19 item, not just the first.
		switch (listItem.type) {
			case 19: {
				// initiate a request for the next set of data
				fragment.loadNextPage();
				break;
			}
		}
	}
}
