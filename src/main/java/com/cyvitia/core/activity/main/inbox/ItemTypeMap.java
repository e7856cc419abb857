/*
 * Maps FragmentOutbox's list item type codes to renderers: 7 is the note row, 1 to 5 are posts,
 * forums, post comments, news comments and messages, all drawn as entries, and 6 is the empty-list
 * row.
 */
package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.EntryViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;

import java.util.TreeMap;

final class ItemTypeMap extends TreeMap<Integer, ItemRenderer> {
    ItemTypeMap() {
        put(7, ActionViewHolder.RENDERER);
        put(1, EntryViewHolder.RENDERER);
        put(2, EntryViewHolder.RENDERER);
        put(3, EntryViewHolder.RENDERER);
        put(4, EntryViewHolder.RENDERER);
        put(5, EntryViewHolder.RENDERER);
        put(6, EmptyListViewFactory.RENDERER);
    }
}
