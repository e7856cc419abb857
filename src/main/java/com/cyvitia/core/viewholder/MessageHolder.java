/*
 * Wraps one message of a conversation. RENDERER inflates row_message, and the constructor finds
 * the sender photo, body and time views once for the adapter to fill on each bind.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A message of a conversation.
 */
public class MessageHolder extends ViewHolder {
    public static final ItemRenderer<MessageHolder> RENDERER =
            new ItemRenderer<MessageHolder>(R.layout.row_message) {
                @Override
                protected MessageHolder createHolder(View root) {
                    return new MessageHolder(root);
                }
            };

    /**
     * Holds the photo of the message's user; loading the image is left to the binder.
     */
    public final ImageView userPhotoImage;
    public final TextView bodyText;
    public final TextView timeText;

    public MessageHolder(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        timeText = (TextView) root.findViewById(R.id.timeText);
    }
}
