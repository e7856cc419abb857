/*
 * Adds a photo view to the common post card. The PostHolder constructor runs first on the same
 * root, and then this one finds photoImage in row_post_image.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.cyvitia.core.R;

/**
 * A photo post card of the event and comment streams.
 */
public class ImagePostRenderer extends PostHolder {
    public static final ItemRenderer<ImagePostRenderer> RENDERER =
            new ItemRenderer<ImagePostRenderer>(R.layout.row_post_image) {
                @Override
                protected ImagePostRenderer createHolder(View root) {
                    return new ImagePostRenderer(root);
                }
            };

    public final ImageView photoImage;

    public ImagePostRenderer(View root) {
        super(root);
        // Runs after super(root), so the post card's inherited fields are already set when this
        // lookup happens.
        photoImage = (ImageView) root.findViewById(R.id.photoImage);
    }
}
