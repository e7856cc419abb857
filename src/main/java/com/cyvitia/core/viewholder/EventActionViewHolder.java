package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * An event between two teams: logos, kick-off, score, the bookmark star and the event
 * buttons. It is also the lower part of EventImageViewHolder, where the star lies on the picture.
 */
public class EventActionViewHolder extends ViewHolder {
    public static final ItemRenderer<EventActionViewHolder> RENDERER =
            new ItemRenderer<EventActionViewHolder>(R.layout.row_event_teams) {
                @Override
                protected EventActionViewHolder createHolder(View root) {
                    return new EventActionViewHolder(root);
                }
            };

    /**
     * Holds the bookmark star.
     */
    public final View actionView;
    public final ImageButton bookmarkButton;
    public final ImageView homeImage;
    public final ImageView awayImage;
    public final TextView kickOffText;
    public final TextView scoreText;
    public final EventButtonsHolder buttons;

    public EventActionViewHolder(View root) {
        super(root);
        actionView = root.findViewById(R.id.actionView);
        bookmarkButton = (ImageButton) root.findViewById(R.id.bookmarkButton);
        homeImage = (ImageView) root.findViewById(R.id.homeImage);
        awayImage = (ImageView) root.findViewById(R.id.awayImage);
        kickOffText = (TextView) root.findViewById(R.id.kickOffText);
        scoreText = (TextView) root.findViewById(R.id.scoreText);
        buttons = new EventButtonsHolder(root.findViewById(R.id.buttons));
    }
}
