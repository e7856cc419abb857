package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A row holding one button (text, colours, icon and background come with the item).
 */
public class ButtonRenderer extends ViewHolder {
    public static final ItemRenderer<ButtonRenderer> RENDERER =
            new ItemRenderer<ButtonRenderer>(R.layout.row_button) {
                @Override
                protected ButtonRenderer createHolder(View root) {
                    return new ButtonRenderer(root);
                }
            };

    public final TextView button;

    public ButtonRenderer(View root) {
        super(root);
        button = (TextView) root.findViewById(R.id.button);
    }
}
