package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.cyvitia.core.R;

/**
 * A large event card: picture, summary, stats, the action row, the event buttons and the
 * ticket and related links.
 */
public class EventDetailHolder extends EventRowHolder {
    public static final ItemRenderer<EventDetailHolder> RENDERER =
            new ItemRenderer<EventDetailHolder>(R.layout.row_event_detail) {
                @Override
                protected EventDetailHolder createHolder(View root) {
                    return new EventDetailHolder(root);
                }
            };

    /**
     * The picture area; its height comes from the layout.
     */
    public final View container;
    public final ImageView backgroundImage;
    public final Actions actions;
    public final View ticketButton;
    public final View relatedButton;

    public EventDetailHolder(View root) {
        super(root);
        container = root.findViewById(R.id.pictureContainer);
        backgroundImage = (ImageView) root.findViewById(R.id.backgroundImage);
        actions = new Actions(root.findViewById(R.id.actions));
        ticketButton = root.findViewById(R.id.ticketButton);
        relatedButton = root.findViewById(R.id.relatedButton);
    }
}
