/*
 * Keeps the message TextView of the empty-list row and supplies the renderer that builds this
 * holder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The empty-list row: one message filling the list area.
 */
public class EmptyListViewFactory extends ViewHolder {
    public static final ItemRenderer<EmptyListViewFactory> RENDERER =
            new ItemRenderer<EmptyListViewFactory>(R.layout.list_row_empty) {
                @Override
                protected EmptyListViewFactory createHolder(View root) {
                    return new EmptyListViewFactory(root);
                }
            };

    public final TextView text;

    public EmptyListViewFactory(View root) {
        super(root);
        // This id differs from the other rows' ids; it must be present in list_row_empty, or the
        // field is null.
        text = (TextView) root.findViewById(R.id.list_empty_message);
    }
}
