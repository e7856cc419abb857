/*
 * Wraps the opening-post row of a forum topic. RENDERER inflates row_forum_topic_detail, and the
 * constructor finds the author photo, title, starter and body. It then hands the statsBar and
 * actionBar sub-views to their own holders, which search only inside those sub-views, so their ids
 * stay apart from this row's.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The opening post of a forum topic, with its counts and action bar.
 */
public class ForumTopicDetailHolder extends ViewHolder {
    public static final ItemRenderer<ForumTopicDetailHolder> RENDERER =
            new ItemRenderer<ForumTopicDetailHolder>(R.layout.row_forum_topic_detail) {
                @Override
                protected ForumTopicDetailHolder createHolder(View root) {
                    return new ForumTopicDetailHolder(root);
                }
            };

    public final ImageView userPhotoImage;
    public final TextView titleText;
    public final TextView startedByText;
    public final TextView bodyText;
    /**
     * Built on the statsBar sub-view; NewsRowHolder uses the same StatsBar holder for its counts.
     */
    public final StatsBar statsBar;
    public final PostActionBar actionBar;

    public ForumTopicDetailHolder(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        titleText = (TextView) root.findViewById(R.id.titleText);
        startedByText = (TextView) root.findViewById(R.id.startedByText);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        statsBar = new StatsBar(root.findViewById(R.id.statsBar));
        actionBar = new PostActionBar(root.findViewById(R.id.actionBar));
    }
}
