package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * A news item of the latest and comment streams: a news row with the action bar.
 */
public class CommentaryHolder2 extends NewsRowHolder {
    public static final ItemRenderer<CommentaryHolder2> RENDERER =
            new ItemRenderer<CommentaryHolder2>(R.layout.row_news_post) {
                @Override
                protected CommentaryHolder2 createHolder(View root) {
                    return new CommentaryHolder2(root);
                }
            };

    public final PostActionBar actionBar;

    public CommentaryHolder2(View root) {
        super(root);
        actionBar = new PostActionBar(root.findViewById(R.id.actionBar));
    }
}
