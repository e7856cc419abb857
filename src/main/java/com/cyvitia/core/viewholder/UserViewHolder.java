/*
 * Holds the views of one people-list row inflated from row_user: photo, name, follow button and
 * divider, each found once by id in the constructor. RENDERER inflates the layout and wraps its
 * root in a new holder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A user of a people list: photo, name and the follow button.
 */
public class UserViewHolder extends ViewHolder {
    public static final ItemRenderer<UserViewHolder> RENDERER =
            new ItemRenderer<UserViewHolder>(R.layout.row_user) {
                @Override
                protected UserViewHolder createHolder(View root) {
                    return new UserViewHolder(root);
                }
            };

    public final ImageView photo;
    public final TextView name;
    public final ImageButton followButton;
    /**
     * Left uncast, so the divider may be any kind of view.
     */
    public final View divider;

    public UserViewHolder(View root) {
        super(root);
        photo = (ImageView) root.findViewById(R.id.photo);
        name = (TextView) root.findViewById(R.id.name);
        followButton = (ImageButton) root.findViewById(R.id.followButton);
        divider = root.findViewById(R.id.divider);
    }
}
