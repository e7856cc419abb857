/*
 * Topics list adapter for the forum that adds two behaviours to EventListAdapter. It wires the
 * dismiss action on note rows and requests the next page whenever the footer loader row is bound.
 * The note's action view is tagged with its own holder so HideNoteClickListener can reach the
 * row's root view and collapse it.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class TopicsAdapter extends EventListAdapter
{
	/**
	 * All note rows share this one listener, which identifies the row from tags on the clicked
	 * view.
	 */
	View.OnClickListener hideNoteListener = new HideNoteClickListener( this );

	public TopicsAdapter ( FragmentForumTopicsList fragment, Context context, SortedMap< Integer, ItemRenderer > eventItemsMap )
	{
		super( context, eventItemsMap );
		this.fragment = fragment;
	}

	final FragmentForumTopicsList fragment;

	@Override
	protected final void bindItemView(ViewHolder viewHolder, ListItem item, int position, ViewGroup parent ) {
		super.bindItemView(viewHolder, item, position, parent);
		switch ( item.type )
		{
			// note with an action button
			case 22:
				ActionViewHolder actionViewHolder = ( ActionViewHolder )viewHolder;
				actionViewHolder.actionView.setOnClickListener( hideNoteListener );
				actionViewHolder.actionView.setTag( ViewIds.tag_id_parent_view_container, actionViewHolder );
				break;
		}
	}

	@Override
	protected final void bindItemData ( ViewHolder viewHolder, ListItem item, int position, ViewGroup parent )
	{
		super.bindItemData( viewHolder, item, position, parent );
		switch ( item.type )
		{
			// footer loader
			case 19:
				// Each bind of the footer row requests another page.
				fragment.loadNextPage();
				break;
		}
	}
}
