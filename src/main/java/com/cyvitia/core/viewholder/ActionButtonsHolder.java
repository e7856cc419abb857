package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A two-state action button: a label and an icon. The adapters switch between the two views
 * (ViewAnimator) to show the action's state, e.g. liked, bookmarked or checked in.
 * <p>
 * The holder puts itself on its root and on its label under tag_id_parent_view_container, so a
 * click listener shared by all rows gets the holder back from the clicked view.
 */
public class ActionButtonsHolder extends ButtonHolder {
    public final TextView label;
    public final ImageView icon;

    public ActionButtonsHolder(View root) {
        super(root);
        label = (TextView) root.findViewById(R.id.label);
        icon = (ImageView) root.findViewById(R.id.icon);
        root.setTag(R.id.tag_id_parent_view_container, this);
        label.setTag(R.id.tag_id_parent_view_container, this);
    }

    /**
     * Clicks on the whole button and on its label both go to the listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
        label.setOnClickListener(listener);
    }
}
