/*
 * Wraps a featured-user row. RENDERER inflates row_featured_user, and the constructor looks up the
 * photo and text views once, so each rebind reuses them instead of searching the tree again.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A featured user: photo, name and position.
 */
public class FeaturedUserViewBinder extends ViewHolder {
    public static final ItemRenderer<FeaturedUserViewBinder> RENDERER =
            new ItemRenderer<FeaturedUserViewBinder>(R.layout.row_featured_user) {
                @Override
                protected FeaturedUserViewBinder createHolder(View root) {
                    return new FeaturedUserViewBinder(root);
                }
            };

    public final ImageView photoView;
    public final TextView textView;

    public FeaturedUserViewBinder(View root) {
        super(root);
        // These casts throw ClassCastException if the layout puts another view type under these
        // ids.
        photoView = (ImageView) root.findViewById(R.id.photoView);
        textView = (TextView) root.findViewById(R.id.textView);
    }
}
