package com.cyvitia.core.activity.main.latest;

import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

/**
 * Stream adapter that wires the dismiss action onto note rows.
 */
final class LatestStreamAdapter extends LatestStreamAdapter2 {
	final LatestStreamFragment fragment2;
	View.OnClickListener clickListener;

	public LatestStreamAdapter(LatestStreamFragment fragment, FragmentLatestStreamBase fragment2, SortedMap availableHeaders) {
		super(fragment, fragment2, availableHeaders);
        // A single listener serves every row. It reads the position and holder from view tags.
        clickListener = new LatestStreamAdapterClickListener(this);
		// Assigned after the listener is built, which is fine because the listener reads it only
		// on click.
		this.fragment2 = fragment;
	}

	@Override
	protected final void bindItemView(final ViewHolder viewHolder, ListItem item, int position, ViewGroup parent) {
		super.bindItemView(viewHolder, item, position, parent);

		// Type 22 rows carry an action that dismisses the dual event note.
		if (item.type == 22) {
			ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
			actionViewHolder.actionView.setOnClickListener(clickListener);
			// Stored on the action view so the listener can reach the card's root view to animate
			// it.
			actionViewHolder.actionView.setTag(ViewIds.tag_id_parent_view_container, actionViewHolder);
		}
	}
}
