/*
 * Wraps a section header. RENDERER inflates row_header, and the constructor finds its single title
 * view, which the adapter fills.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A section header row.
 */
public class HeaderRenderer extends ViewHolder {
    /**
     * The renderer holds nothing but its final layout id, so this one shared instance serves every
     * header row.
     */
    public static final ItemRenderer<HeaderRenderer> RENDERER =
            new ItemRenderer<HeaderRenderer>(R.layout.row_header) {
                @Override
                protected HeaderRenderer createHolder(View root) {
                    return new HeaderRenderer(root);
                }
            };

    public final TextView title;

    public HeaderRenderer(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
    }
}
