package com.cyvitia.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvitia.core.R;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Base of the app's list adapters. Each row is a ListItem; its type picks the renderer from the
 * map handed to the constructor, which inflates the row and builds its view holder once. Every
 * time a row is shown, each view in it is tagged with the row position (tag_id_position), then
 * bindItemView and bindItemData run, in that order.
 * <p>
 * The empty row: after setEmptyItem, a notifyDataSetChanged on an adapter without rows puts that
 * row in the list; adding or inserting a row takes it out again.
 */
public class ItemAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    private final SortedMap<Integer, ItemRenderer> renderers;
    private final List<ListItem> items = new ArrayList<ListItem>();
    private ListItem emptyItem;
    private boolean notifyOnChange = true;

    public ItemAdapter(Context context, SortedMap<Integer, ItemRenderer> renderers) {
        this.inflater = LayoutInflater.from(context);
        this.renderers = renderers;
    }

    /**
     * The context the rows are inflated in.
     */
    public Context getContext() {
        return inflater.getContext();
    }

    /**
     * Sets sizes, fixed labels and listeners of a row about to be shown. Runs on every bind.
     */
    protected void bindItemView(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
    }

    /**
     * Fills a row about to be shown from item.data. Runs on every bind, after bindItemView.
     */
    protected void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
    }

    /**
     * The row shown in place of an empty list: its type and data (usually a string resource id).
     */
    public void setEmptyItem(int type, Object data) {
        emptyItem = new ListItem(type, data);
    }

    public void addItem(ListItem item) {
        removeEmptyItem();
        items.add(item);
        onChanged();
    }

    public void insertItem(ListItem item, int position) {
        if (removeEmptyItem() && position > 0) {
            position--;
        }
        items.add(position, item);
        onChanged();
    }

    public void remove(ListItem item) {
        items.remove(item);
        onChanged();
    }

    public void clear() {
        items.clear();
        onChanged();
    }

    /**
     * With false, changes are not announced until the next notifyDataSetChanged.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        if (items.isEmpty() && emptyItem != null) {
            items.add(emptyItem);
        }
        notifyOnChange = true;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row's own type number (the renderer map key).
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return renderers.isEmpty() ? 1 : renderers.lastKey() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItem item = items.get(position);
        ViewHolder holder = convertView != null
                ? (ViewHolder) convertView.getTag(R.id.tag_id_view_holder) : null;

        if (holder == null) {
            holder = renderers.get(item.type).create(inflater, parent);
            holder.rootView.setTag(R.id.tag_id_view_holder, holder);
        }

        tagPosition(holder.rootView, position);
        bindItemView(holder, item, position, parent);
        bindItemData(holder, item, position, parent);
        return holder.rootView;
    }

    /**
     * Tags the view and all views inside it with the row position, so that a click listener
     * shared by all rows finds its row.
     */
    private static void tagPosition(View view, int position) {
        view.setTag(R.id.tag_id_position, position);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tagPosition(group.getChildAt(i), position);
            }
        }
    }

    private boolean removeEmptyItem() {
        return emptyItem != null && items.remove(emptyItem);
    }

    private void onChanged() {
        if (notifyOnChange) {
            super.notifyDataSetChanged();
        }
    }
}
