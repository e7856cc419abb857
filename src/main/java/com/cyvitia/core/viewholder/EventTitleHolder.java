package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * One event of the event-pair row: picture, name, place, its bookmark or check-in button and the
 * count of people who bookmarked or checked in.
 */
public class EventTitleHolder extends ViewHolder {
    public final ImageView backgroundImage;
    public final TextView nameText;
    public final TextView locationText;
    /**
     * The label is a Button, which the pair row's click listener tells apart from the image.
     */
    public final ActionButtonsHolder actionButton;
    public final CountInfo countInfo;

    public EventTitleHolder(View root) {
        super(root);
        backgroundImage = (ImageView) root.findViewById(R.id.backgroundImage);
        nameText = (TextView) root.findViewById(R.id.nameText);
        locationText = (TextView) root.findViewById(R.id.locationText);
        actionButton = new ActionButtonsHolder(root.findViewById(R.id.actionButton));
        countInfo = new CountInfo(root.findViewById(R.id.countInfo));
    }

    /**
     * A clickable count with its caption.
     */
    public static class CountInfo extends ButtonHolder {
        public final TextView valueText;
        public final TextView captionText;

        public CountInfo(View root) {
            super(root);
            valueText = (TextView) root.findViewById(R.id.valueText);
            captionText = (TextView) root.findViewById(R.id.captionText);
        }
    }
}
