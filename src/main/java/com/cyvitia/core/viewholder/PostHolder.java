package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * Base of the post cards: who posted, the text, the counts and the action bar.
 * CellBinder.bindPost fills the parts they share.
 */
public class PostHolder extends ViewHolder {
    public final TextView headerText;
    public final TextView bodyText;
    public final ImageView userPhotoImage;
    public final StatsBar statsBar;
    public final PostActionBar actionBar;

    public PostHolder(View root) {
        super(root);
        headerText = (TextView) root.findViewById(R.id.headerText);
        bodyText = (TextView) root.findViewById(R.id.bodyText);
        userPhotoImage = (ImageView) root.findViewById(R.id.userPhotoImage);
        statsBar = new StatsBar(root.findViewById(R.id.statsBar));
        actionBar = new PostActionBar(root.findViewById(R.id.actionBar));
    }
}
