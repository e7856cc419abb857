/*
 * Wraps a wide-picture event row. RENDERER inflates row_event_image and hands the root to the
 * constructor, which looks up the picture, the star's container and its button once, so every
 * rebind reuses them.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyvitia.core.R;

/**
 * An event with a wide picture, the bookmark star on the picture and the event card below.
 */
public class EventImageViewHolder extends ViewHolder {
    public static final ItemRenderer<EventImageViewHolder> RENDERER =
            new ItemRenderer<EventImageViewHolder>(R.layout.row_event_image) {
                @Override
                protected EventImageViewHolder createHolder(View root) {
                    return new EventImageViewHolder(root);
                }
            };

    public final ImageView backgroundImage;
    /**
     * Holds the bookmark star.
     */
    public final View actionView;
    public final ImageButton bookmarkButton;
    public final EventActionViewHolder eventCard;

    public EventImageViewHolder(View root) {
        super(root);
        backgroundImage = (ImageView) root.findViewById(R.id.backgroundImage);
        actionView = root.findViewById(R.id.actionView);
        bookmarkButton = (ImageButton) root.findViewById(R.id.bookmarkButton);
        // The nested holder searches only inside the eventCard sub-view, so the ids it looks up
        // cannot collide with ids elsewhere in this row.
        eventCard = new EventActionViewHolder(root.findViewById(R.id.eventCard));
    }
}
