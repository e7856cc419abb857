package com.cyvitia.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws one kind of row: inflates its layout and wraps the root in the row's view holder.
 * <p>
 * How a holder and its renderer are written (one class per row kind, in this package):
 * <pre>
 * public class NewsRowHolder extends ViewHolder {
 *     public static final ItemRenderer&lt;NewsRowHolder&gt; RENDERER =
 *             new ItemRenderer&lt;NewsRowHolder&gt;(R.layout.row_news) {
 *                 &#64;Override protected NewsRowHolder createHolder(View root) {
 *                     return new NewsRowHolder(root);
 *                 }
 *             };
 *
 *     public final TextView summaryText;
 *
 *     public NewsRowHolder(View root) {
 *         super(root);                                   // keeps rootView
 *         summaryText = (TextView) root.findViewById(R.id.summaryText);
 *     }
 * }
 * </pre>
 * The layout holds just the views the callers read. The holder only finds its views; the
 * adapters fill them (ItemAdapter.bindItemView / bindItemData, CellBinder). Adapters get the
 * renderers through their SortedMap&lt;Integer, ItemRenderer&gt; (view type number to renderer), so
 * one renderer may serve several view types. A holder used inside another one (not a row of
 * its own) has no RENDERER and is built with its constructor on the part of the row it covers.
 */
public abstract class ItemRenderer<H extends ViewHolder> {
    /**
     * Layout resource inflated for each new row.
     */
    public final int layoutId;

    protected ItemRenderer(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Wraps a freshly inflated row.
     */
    protected abstract H createHolder(View root);

    /**
     * Inflates the layout with the parent's layout params (not attached) and returns its holder.
     */
    public final H create(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater.inflate(layoutId, parent, false));
    }

    /**
     * Inflates the layout without a parent, for rows that are added to a group by hand.
     */
    public final H create(LayoutInflater inflater) {
        return createHolder(inflater.inflate(layoutId, null));
    }
}
