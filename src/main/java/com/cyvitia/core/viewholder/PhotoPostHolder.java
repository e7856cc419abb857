/*
 * Adds a photo to the post card using row_post_photo. It has the same shape as ImagePostRenderer
 * but inflates its own layout.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.cyvitia.core.R;

/**
 * A photo post card of the latest stream.
 */
public class PhotoPostHolder extends PostHolder {
    /**
     * Having its own renderer lets this card use row_post_photo while keeping PostHolder's fields.
     */
    public static final ItemRenderer<PhotoPostHolder> RENDERER =
            new ItemRenderer<PhotoPostHolder>(R.layout.row_post_photo) {
                @Override
                protected PhotoPostHolder createHolder(View root) {
                    return new PhotoPostHolder(root);
                }
            };

    public final ImageView photoImage;

    public PhotoPostHolder(View root) {
        super(root);
        photoImage = (ImageView) root.findViewById(R.id.photoImage);
    }
}
