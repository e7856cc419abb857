/*
 * Extends the news row with a title. NewsRowHolder's constructor finds the picture, summary and
 * stats bar, and then this one finds titleText, all inside row_news_card.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A news card: a news row with its title.
 */
public class NewsCardHolder extends NewsRowHolder {
    /**
     * This hides NewsRowHolder.RENDERER with a different layout, so row_news_card must hold every
     * id that both constructors look up.
     */
    public static final ItemRenderer<NewsCardHolder> RENDERER =
            new ItemRenderer<NewsCardHolder>(R.layout.row_news_card) {
                @Override
                protected NewsCardHolder createHolder(View root) {
                    return new NewsCardHolder(root);
                }
            };

    public final TextView titleText;

    public NewsCardHolder(View root) {
        super(root);
        titleText = (TextView) root.findViewById(R.id.titleText);
    }
}
