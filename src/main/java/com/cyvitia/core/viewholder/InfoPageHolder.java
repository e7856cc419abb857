/*
 * Wraps an info-page row. RENDERER inflates row_info_page, and the constructor finds the picture,
 * title and body views once, so each bind only sets their content.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * An info page: picture, title and text.
 */
public class InfoPageHolder extends ViewHolder {
    public static final ItemRenderer<InfoPageHolder> RENDERER =
            new ItemRenderer<InfoPageHolder>(R.layout.row_info_page) {
                @Override
                protected InfoPageHolder createHolder(View root) {
                    return new InfoPageHolder(root);
                }
            };

    public final ImageView image;
    public final TextView titleText;
    public final TextView bodyText;

    public InfoPageHolder(View root) {
        super(root);
        // These lookups search the whole row, so each id must appear only once in row_info_page,
        // or the first match found is the one used.
        image = (ImageView) root.findViewById(R.id.image);
        titleText = (TextView) root.findViewById(R.id.titleText);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
    }
}
