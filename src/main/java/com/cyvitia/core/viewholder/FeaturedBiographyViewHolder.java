/*
 * Wraps a biography row. RENDERER inflates row_biography, and the constructor finds the title and
 * text views once for the adapter to fill on each bind.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A user's biography: a title and the text.
 */
public class FeaturedBiographyViewHolder extends ViewHolder {
    public static final ItemRenderer<FeaturedBiographyViewHolder> RENDERER =
            new ItemRenderer<FeaturedBiographyViewHolder>(R.layout.row_biography) {
                @Override
                protected FeaturedBiographyViewHolder createHolder(View root) {
                    return new FeaturedBiographyViewHolder(root);
                }
            };

    public final TextView titleView;
    public final TextView textView;

    public FeaturedBiographyViewHolder(View root) {
        super(root);
        // findViewById returns null when the layout lacks the id, and casting null still succeeds,
        // so a missing view only shows up when it is first used.
        titleView = (TextView) root.findViewById(R.id.titleView);
        textView = (TextView) root.findViewById(R.id.textView);
    }
}
