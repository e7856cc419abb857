package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The counts line of a post, news or forum card: likes, comments, shares and age.
 */
public class StatsBar extends ViewHolder {
    public final TextView likesText;
    public final TextView commentsText;
    public final TextView sharesText;
    public final TextView timeText;

    public StatsBar(View root) {
        super(root);
        likesText = (TextView) root.findViewById(R.id.likesText);
        commentsText = (TextView) root.findViewById(R.id.commentsText);
        sharesText = (TextView) root.findViewById(R.id.sharesText);
        timeText = (TextView) root.findViewById(R.id.timeText);
    }
}
