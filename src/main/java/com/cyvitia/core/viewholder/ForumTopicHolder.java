/*
 * Wraps one topic of the topics list. RENDERER inflates row_forum_topic, and the constructor looks
 * up the author photo, title, starter and response-count views once. ForumTopicDetailHolder uses
 * the same ids and adds the body, stats bar and action bar.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A forum topic of the topics list.
 */
public class ForumTopicHolder extends ViewHolder {
    public static final ItemRenderer<ForumTopicHolder> RENDERER =
            new ItemRenderer<ForumTopicHolder>(R.layout.row_forum_topic) {
                @Override
                protected ForumTopicHolder createHolder(View root) {
                    return new ForumTopicHolder(root);
                }
            };

    public final ImageView userPhotoImage;
    public final TextView titleText;
    public final TextView startedByText;
    /**
     * Text view for the topic's response count; the adapter sets its text.
     */
    public final TextView responsesText;

    public ForumTopicHolder(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        titleText = (TextView) root.findViewById(R.id.titleText);
        startedByText = (TextView) root.findViewById(R.id.startedByText);
        responsesText = (TextView) root.findViewById(R.id.responsesText);
    }
}
