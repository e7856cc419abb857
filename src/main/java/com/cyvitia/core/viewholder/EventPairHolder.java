/*
 * Holds the two-event row. RENDERER inflates row_event_pair, and the constructor wraps each card
 * view in its own EventTitleHolder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * Two events side by side: the current one and the next one.
 */
public class EventPairHolder extends ViewHolder {
    public static final ItemRenderer<EventPairHolder> RENDERER =
            new ItemRenderer<EventPairHolder>(R.layout.row_event_pair) {
                @Override
                protected EventPairHolder createHolder(View root) {
                    return new EventPairHolder(root);
                }
            };

    public final EventTitleHolder currentEventCard;
    public final EventTitleHolder nextEventCard;

    public EventPairHolder(View root) {
        super(root);
        // Both cards use the same inner ids, so searching from each card's own view keeps their
        // lookups apart.
        currentEventCard = new EventTitleHolder(root.findViewById(R.id.currentEventCard));
        nextEventCard = new EventTitleHolder(root.findViewById(R.id.nextEventCard));
    }
}
