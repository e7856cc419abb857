/*
 * Binds news rows with the event list's renderers and asks FragmentNewsList for its next page each
 * time a type 19 load-more row is bound, after the base class has filled that row.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class NewsListAdapter extends EventListAdapter 
{
	final FragmentNewsList newsList;

   public NewsListAdapter(FragmentNewsList newsList, Context context, SortedMap<Integer, ItemRenderer> viewTypes) {
		super(context, viewTypes);
		this.newsList = newsList;
	}

   @Override
   protected void bindItemData(final ViewHolder holder, final ListItem item, int position, ViewGroup parent) 
   {
   	super.bindItemData(holder, item, position, parent);
   	
   	switch(item.type)
   	{
   		case 19: //load-more item
   			newsList.loadNextPage();
   			break;
   	}
   }
}
