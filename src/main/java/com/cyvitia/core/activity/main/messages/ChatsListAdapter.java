/*
 * Adds one behaviour to the shared event list adapter. Binding the progress item (type 19) makes
 * the owning chats list fragment load its next page, so scrolling to the bottom row pages in more
 * chats. The superclass binds every item type first, including this one.
 */
package com.cyvitia.core.activity.main.messages;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class ChatsListAdapter extends EventListAdapter {
    /**
     * Fragment that is called back when the progress row comes into view.
     */
    final FragmentMessagesChatsList fragment;

    public ChatsListAdapter(FragmentMessagesChatsList fragment, Context context, SortedMap typeViewMap) {
        super(context, typeViewMap);
        this.fragment = fragment;
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override protected final void bindItemData(ViewHolder holderData, ListItem item, int position, ViewGroup parent) {
        super.bindItemData(holderData, item, position, parent);

        switch (item.type) {
            // progress item reached: load the next page
            case 19:
                fragment.loadNextPage();
                break;
        }
    }
}
