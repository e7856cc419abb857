/*
 * Wraps one notification. RENDERER inflates row_notification, and the constructor finds the user
 * photo, body, time and unread mark once, so each bind only sets them. Showing or hiding the
 * unread mark is left to the binder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A notification: who, what, when, and a mark while unread.
 */
public class NotificationHolder extends ViewHolder {
    public static final ItemRenderer<NotificationHolder> RENDERER =
            new ItemRenderer<NotificationHolder>(R.layout.row_notification) {
                @Override
                protected NotificationHolder createHolder(View root) {
                    return new NotificationHolder(root);
                }
            };

    public final ImageView userPhotoImage;
    public final TextView bodyText;
    public final TextView timeText;
    /**
     * Image shown while the notification is unread; the holder itself stores no read state.
     */
    public final ImageView unreadMarkImage;

    public NotificationHolder(View root) {
        super(root);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        timeText = (TextView) root.findViewById(R.id.timeText);
        unreadMarkImage = (ImageView) root.findViewById(R.id.unreadMarkImage);
    }
}
