/*
 * Splits an event row's button bar into three holders, each found by id under the given root.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * The buttons of an event row: bookmark, check in and open.
 */
public class EventButtonsHolder extends ViewHolder {
    public final ActionButtonsHolder bookmarkButton;
    public final ActionButtonsHolder checkIn;
    public final ButtonHolder open;

    public EventButtonsHolder(View root) {
        super(root);
        // Bookmark and check-in are two-state ActionButtonsHolders that tag their views with
        // themselves; open is a plain ButtonHolder with no label or icon.
        bookmarkButton = new ActionButtonsHolder(root.findViewById(R.id.buttonBookmark));
        checkIn = new ActionButtonsHolder(root.findViewById(R.id.buttonCheckIn));
        open = new ButtonHolder(root.findViewById(R.id.buttonOpen));
    }
}
