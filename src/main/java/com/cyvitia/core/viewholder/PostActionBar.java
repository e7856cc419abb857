package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * The action bar under a post, news or forum card: like, comment and share, plus a menu button.
 */
public class PostActionBar extends ViewHolder {
    public final ActionButtonsHolder likeButton;
    public final ActionButtonsHolder commentButton;
    public final ActionButtonsHolder shareButton;
    public final ButtonHolder menuButton;

    public PostActionBar(View root) {
        super(root);
        likeButton = new ActionButtonsHolder(root.findViewById(R.id.likeButton));
        commentButton = new ActionButtonsHolder(root.findViewById(R.id.commentButton));
        shareButton = new ActionButtonsHolder(root.findViewById(R.id.shareButton));
        menuButton = new ButtonHolder(root.findViewById(R.id.menuButton));
    }
}
