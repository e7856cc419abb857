/*
 * Caches the picture, text and posted-in views of an outbox entry row, looked up once when the
 * holder is created.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * An outbox entry: its picture, its text and where it was posted.
 */
public class EntryViewHolder extends ViewHolder {
    public static final ItemRenderer<EntryViewHolder> RENDERER =
            new ItemRenderer<EntryViewHolder>(R.layout.row_entry) {
                @Override
                protected EntryViewHolder createHolder(View root) {
                    return new EntryViewHolder(root);
                }
            };

    public final ImageView image;
    public final TextView bodyText;
    public final TextView postedInText;

    /**
     * Each field comes from one findViewById on the given root; an id absent from the layout
     * yields a null field.
     */
    public EntryViewHolder(View root) {
        super(root);
        image = (ImageView) root.findViewById(R.id.image);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        postedInText = (TextView) root.findViewById(R.id.postedInText);
    }
}
