/*
 * Adds to EventRowHolder's shared fields the full-time layout's score header, scorer lists and
 * share controls, all resolved in the constructor.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A finished match: the final score, the scorers, stats, event buttons and share actions.
 */
public class EventActionHolder extends EventRowHolder {
    public static final ItemRenderer<EventActionHolder> RENDERER =
            new ItemRenderer<EventActionHolder>(R.layout.row_event_full_time) {
                @Override
                protected EventActionHolder createHolder(View root) {
                    return new EventActionHolder(root);
                }
            };

    /**
     * The score area is handed to its own ScoreHeader holder instead of being unpacked here.
     */
    public final ScoreHeader scoreHeader;
    public final View scorersContainer;
    /**
     * Home and away scorers are separate TextViews, so each side can be set on its own.
     */
    public final TextView homeScorersText;
    public final TextView awayScorersText;
    public final View contentView;
    public final View menuButton;
    public final View shareButton;
    public final TextView shareFixture;
    public final View openButton;
    public final TextView shareExperience;

    /**
     * The content, menu, share and open ids looked up here are the same ones CheckInHolder looks
     * up.
     */
    public EventActionHolder(View root) {
        super(root);
        // findViewById must find the scoreHeader view before ScoreHeader is built; a missing id
        // passes null to it.
        scoreHeader = new ScoreHeader(root.findViewById(R.id.scoreHeader));
        scorersContainer = root.findViewById(R.id.scorersContainer);
        homeScorersText = (TextView) root.findViewById(R.id.homeScorersText);
        awayScorersText = (TextView) root.findViewById(R.id.awayScorersText);
        contentView = root.findViewById(R.id.contentView);
        menuButton = root.findViewById(R.id.menuButton);
        shareButton = root.findViewById(R.id.shareButton);
        shareFixture = (TextView) root.findViewById(R.id.shareFixture);
        openButton = root.findViewById(R.id.openButton);
        shareExperience = (TextView) root.findViewById(R.id.shareExperience);
    }
}
