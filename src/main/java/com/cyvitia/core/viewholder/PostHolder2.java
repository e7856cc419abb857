/*
 * A text post card: RENDERER inflates row_post_text, and the PostHolder constructor it calls finds
 * every view, so this subclass adds no fields of its own.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * A text post card.
 */
public class PostHolder2 extends PostHolder {
    public static final ItemRenderer<PostHolder2> RENDERER =
            new ItemRenderer<PostHolder2>(R.layout.row_post_text) {
                @Override
                protected PostHolder2 createHolder(View root) {
                    return new PostHolder2(root);
                }
            };

    public PostHolder2(View root) {
        super(root);
    }
}
