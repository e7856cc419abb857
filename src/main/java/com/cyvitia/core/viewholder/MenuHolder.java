package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * An entry of the More menu (text with its icon on the left).
 */
public class MenuHolder extends ViewHolder {
    public static final ItemRenderer<MenuHolder> RENDERER =
            new ItemRenderer<MenuHolder>(R.layout.row_menu) {
                @Override
                protected MenuHolder createHolder(View root) {
                    return new MenuHolder(root);
                }
            };

    public final TextView title;

    public MenuHolder(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
    }
}
