package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.EntryViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;

import java.util.TreeMap;

/**
 * Types 1 to 5 all share the entry renderer. Any type the adapter gets must be a key here.
 */
final class ItemTypeMap extends TreeMap<Integer, ItemRenderer> {
    ItemTypeMap() {
        put(7, ActionViewHolder.NOTE);
        put(1, EntryViewHolder.ENTRY);
        put(2, EntryViewHolder.ENTRY);
        put(3, EntryViewHolder.ENTRY);
        put(4, EntryViewHolder.ENTRY);
        put(5, EntryViewHolder.ENTRY);
        put(6, EmptyListViewFactory.EMPTY);
    }
}
