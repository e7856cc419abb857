/*
 * Reuses EventListAdapter binding for video rows and adds one step: after the normal bind, a row
 * of type 19 makes the owning fragment load its next page.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.ads.ListItem;

import java.util.SortedMap;

final class VideosListAdapter extends EventListAdapter {
	
	final FragmentVideosList owner;
	
    public VideosListAdapter(FragmentVideosList owner, Context context, SortedMap sDataType2View) {
        super(context, sDataType2View);
        this.owner = owner;
    }
	
    @Override
    protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
        
		// Super runs first, so the row is fully bound before paging starts.
		super.bindItemData(holder, item, position, parent);
        
		// binding an entry of type 19 requests the next page
		if (item.type == 19) {
			owner.loadNextPage();
		}
    }
	
}
