package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

/**
 * Bookmarked events. Binding is as in EventListAdapter, except one view is hidden for two types,
 * and the load-more row pages.
 */
public final class UserBookmarksAdapter extends EventListAdapter {
    final FragmentUserBookmarks bookmarks;

    public UserBookmarksAdapter(FragmentUserBookmarks bookmarks, Context context,
            SortedMap<Integer, ItemRenderer> typeRenderers) {
        super(context, typeRenderers);
        this.bookmarks = bookmarks;
    }

    @Override
    protected final void bindItemView(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {
        // The superclass binds first, so the GONE below overrides its visibility.
        super.bindItemView(holder, item, position, group);

        // Item types 28 and 29 each have a view that is hidden in this list
        switch (item.type) {

            // The cast relies on type 28 rows always being rendered with an EventActionViewHolder.
            case 28:
                ((EventActionViewHolder) holder).actionView.setVisibility(View.GONE);
                break;

            case 29:
                ((EventImageViewHolder) holder).actionView.setVisibility(View.GONE);
                break;
            
            default:
                break;
        }
    }

    @Override
    protected final void bindItemData(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {
        // The superclass data binding runs before the page request.
        super.bindItemData(holder, item, position, group);

        // Item type 19 is the load-more row
        switch (item.type) {

            case 19:
                // Called on every bind of the row, so a rebind requests again.
                bookmarks.loadNextPage();
                break;

            default:
                break;
        }
    }
}
