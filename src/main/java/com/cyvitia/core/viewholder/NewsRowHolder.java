/*
 * Wraps a news row. RENDERER inflates row_news, and the constructor finds the picture and summary
 * and wraps the statsBar sub-view in a StatsBar holder. NewsCardHolder reuses this constructor on
 * its own layout.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A news row: picture, summary and counts.
 */
public class NewsRowHolder extends ViewHolder {
    public static final ItemRenderer<NewsRowHolder> RENDERER =
            new ItemRenderer<NewsRowHolder>(R.layout.row_news) {
                @Override
                protected NewsRowHolder createHolder(View root) {
                    return new NewsRowHolder(root);
                }
            };

    public final ImageView image;
    public final TextView summaryText;
    public final StatsBar statsBar;

    public NewsRowHolder(View root) {
        super(root);
        image = (ImageView) root.findViewById(R.id.image);
        summaryText = (TextView) root.findViewById(R.id.summaryText);
        // The nested holder searches only inside the statsBar sub-view.
        statsBar = new StatsBar(root.findViewById(R.id.statsBar));
    }
}
