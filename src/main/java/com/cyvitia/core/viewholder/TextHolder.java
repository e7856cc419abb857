/*
 * A row of plain text: RENDERER inflates row_text, and the constructor keeps its one TextView,
 * found by id, for binding code to set.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A row of plain text.
 */
public class TextHolder extends ViewHolder {
    public static final ItemRenderer<TextHolder> RENDERER =
            new ItemRenderer<TextHolder>(R.layout.row_text) {
                @Override
                protected TextHolder createHolder(View root) {
                    return new TextHolder(root);
                }
            };

    public final TextView text;

    public TextHolder(View root) {
        super(root);
        // Null if row_text has no view with this id.
        text = (TextView) root.findViewById(R.id.text);
    }
}
