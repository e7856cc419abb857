/*
 * Holds the three views of one match commentary line, resolved once so adapters can set minute,
 * icon and text for each item.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A commentary line of a match: minute, match-event icon and text.
 */
public class CommentaryHolder extends ViewHolder {
    public static final ItemRenderer<CommentaryHolder> RENDERER =
            new ItemRenderer<CommentaryHolder>(R.layout.row_commentary) {
                @Override
                protected CommentaryHolder createHolder(View root) {
                    return new CommentaryHolder(root);
                }
            };

    public final TextView minuteText;
    public final ImageView iconImage;
    public final TextView bodyText;

    /**
     * Lookups search only the given root's tree, so views with the same ids in other rows are
     * never picked up.
     */
    public CommentaryHolder(View root) {
        super(root);
        minuteText = (TextView) root.findViewById(R.id.minuteText);
        iconImage = (ImageView) root.findViewById(R.id.iconImage);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
    }
}
