/*
 * Holds the picture, title and summary views of one video row inflated from row_video, found once
 * by id so that binding code reads them from public final fields. RENDERER inflates and wraps the
 * row.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A video: picture, title and summary.
 */
public class VideoHolder extends ViewHolder {
    public static final ItemRenderer<VideoHolder> RENDERER =
            new ItemRenderer<VideoHolder>(R.layout.row_video) {
                @Override
                protected VideoHolder createHolder(View root) {
                    return new VideoHolder(root);
                }
            };

    public final ImageView image;
    public final TextView titleText;
    public final TextView summaryText;

    /**
     * Each cast must match the view type declared in row_video, or construction throws
     * ClassCastException.
     */
    public VideoHolder(View root) {
        super(root);
        image = (ImageView) root.findViewById(R.id.image);
        titleText = (TextView) root.findViewById(R.id.titleText);
        summaryText = (TextView) root.findViewById(R.id.summaryText);
    }
}
