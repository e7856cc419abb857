/*
 * Extends EventRowHolder with the live layout's sections: score header, match progress and action
 * row go to their own holders, while the scorer, ticket and related views are kept directly.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A match card: status (live or kick-off), teams and score, match progress, scorers, stats,
 * the action row, the event buttons and the ticket and related links.
 */
public class EventCardHolder extends EventRowHolder {
    /**
     * A renderer with no state of its own, tied to row_event_live; each createHolder call returns
     * a new EventCardHolder for the given root.
     */
    public static final ItemRenderer<EventCardHolder> RENDERER =
            new ItemRenderer<EventCardHolder>(R.layout.row_event_live) {
                @Override
                protected EventCardHolder createHolder(View root) {
                    return new EventCardHolder(root);
                }
            };

    public final ScoreHeader scoreHeader;
    public final MatchProgress matchProgress;
    public final View scorersContainer;
    public final TextView homeScorersText;
    public final TextView awayScorersText;
    /**
     * The action row gets its own Actions holder, built from the actions sub-view.
     */
    public final Actions actions;
    public final View ticketButton;
    public final View relatedButton;

    public EventCardHolder(View root) {
        super(root);
        // The sub-holders are built in the constructor, so each is made once per row view and
        // reused on every bind.
        scoreHeader = new ScoreHeader(root.findViewById(R.id.scoreHeader));
        matchProgress = new MatchProgress(root.findViewById(R.id.matchProgress));
        scorersContainer = root.findViewById(R.id.scorersContainer);
        homeScorersText = (TextView) root.findViewById(R.id.homeScorersText);
        awayScorersText = (TextView) root.findViewById(R.id.awayScorersText);
        actions = new Actions(root.findViewById(R.id.actions));
        ticketButton = root.findViewById(R.id.ticketButton);
        relatedButton = root.findViewById(R.id.relatedButton);
    }
}
