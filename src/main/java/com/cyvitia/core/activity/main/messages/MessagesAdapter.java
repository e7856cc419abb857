/*
 * List adapter for the messages stream that uses the shared event-list binding for every row. When
 * a load-more row (type 19) is bound, it also asks the owning fragment for remote data, passing
 * the row's Boolean payload, or false when the payload is null.
 */
package com.cyvitia.core.activity.main.messages;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class MessagesAdapter extends EventListAdapter {

	final FragmentMessagesStream fragment;

	public MessagesAdapter(
			FragmentMessagesStream fragment,
			Context context,
			SortedMap<Integer, ItemRenderer> rowRenderers )
	{
		super( context, rowRenderers );
		this.fragment = fragment;
	}

	@Override
	protected final void bindItemView( ViewHolder holder, ListItem item,
		int position, ViewGroup parent )
	{
		super.bindItemView( holder, item, position, parent );
	}

	@Override
	protected final void bindItemData( ViewHolder holder, ListItem item,
		int position, ViewGroup parent )
	{
		super.bindItemData( holder, item, position, parent );
		// Binding the load-more row is what starts the remote request, so a request is made each
		// time that row is bound; other row types need only the base binding.
		switch(item.type) {
		// load-more row: ask the fragment for remote data
		case 19:
			fragment.requestRemoteLoad( item.data != null && ((Boolean)item.data).booleanValue() );
			break;
		}
	}

}
