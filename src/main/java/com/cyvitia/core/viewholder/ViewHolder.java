package com.cyvitia.core.viewholder;

import android.view.View;

/**
 * Base of every row holder: keeps the row's root view. Subclasses look up the views they bind
 * in their constructor.
 */
public class ViewHolder {
    public final View rootView;

    public ViewHolder(View rootView) {
        this.rootView = rootView;
    }
}
