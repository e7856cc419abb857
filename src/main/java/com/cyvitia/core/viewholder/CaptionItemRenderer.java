/*
 * Keeps the caption TextView of a caption row and supplies the renderer that builds the holder for
 * that layout.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A caption row above a group of comments.
 */
public class CaptionItemRenderer extends ViewHolder {
    public static final ItemRenderer<CaptionItemRenderer> RENDERER =
            new ItemRenderer<CaptionItemRenderer>(R.layout.row_caption) {
                @Override
                protected CaptionItemRenderer createHolder(View root) {
                    return new CaptionItemRenderer(root);
                }
            };

    public final TextView caption;

    public CaptionItemRenderer(View root) {
        super(root);
        // Throws ClassCastException when the holder is built if the view with this id is not a
        // TextView.
        caption = (TextView) root.findViewById(R.id.caption);
    }
}
