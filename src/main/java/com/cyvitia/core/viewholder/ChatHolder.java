/*
 * Caches the five views of an inbox conversation row, so an adapter can set photo, name, last
 * message, time and unread marker for each item without repeated lookups.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A conversation of the inbox: the other person, the last message and when.
 */
public class ChatHolder extends ViewHolder {
    public static final ItemRenderer<ChatHolder> RENDERER =
            new ItemRenderer<ChatHolder>(R.layout.row_chat) {
                @Override
                protected ChatHolder createHolder(View root) {
                    return new ChatHolder(root);
                }
            };

    public final ImageView userPhotoImage;
    public final TextView userNameText;
    public final TextView summaryText;
    public final TextView timeText;
    /**
     * The unread marker is its own image view, so it can be shown or hidden per conversation
     * without touching the other fields.
     */
    public final ImageView unreadMarkImage;

    /**
     * All lookups happen here, once per row view; an id missing from the layout leaves that field
     * null instead of failing.
     */
    public ChatHolder(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        userNameText = (TextView) root.findViewById(R.id.userNameText);
        summaryText = (TextView) root.findViewById(R.id.summaryText);
        timeText = (TextView) root.findViewById(R.id.timeText);
        unreadMarkImage = (ImageView) root.findViewById(R.id.unreadMarkImage);
    }
}
