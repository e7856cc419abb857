/*
 * Caches the views of a comment or forum reply row (author photo, header, body, date and a menu
 * button), found once when the holder is made.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A comment or forum reply: who, what, when, and a menu button (hidden until an adapter shows it).
 */
public class CommentEntryRenderer extends ViewHolder {
    public static final ItemRenderer<CommentEntryRenderer> RENDERER =
            new ItemRenderer<CommentEntryRenderer>(R.layout.row_comment) {
                @Override
                protected CommentEntryRenderer createHolder(View root) {
                    return new CommentEntryRenderer(root);
                }
            };

    public final ImageView userPhotoImage;
    public final TextView headerText;
    public final TextView bodyText;
    public final TextView dateText;
    /**
     * A plain View rather than a button type, so no cast can fail for it.
     */
    public final View menuButton;

    /**
     * A missing id leaves its field null; a view of the wrong type throws ClassCastException here,
     * not later when an item is bound.
     */
    public CommentEntryRenderer(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        headerText = (TextView) root.findViewById(R.id.headerText);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        dateText = (TextView) root.findViewById(R.id.dateText);
        menuButton = root.findViewById(R.id.menuButton);
    }
}
