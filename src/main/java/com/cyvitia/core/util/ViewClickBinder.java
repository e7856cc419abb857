package com.cyvitia.core.util;

import android.view.View;

/**
 * One action applied to several views in turn: bind runs onClick on the view at once.
 */
public abstract class ViewClickBinder {

    public abstract void onClick(View view);

    public final void bind(View view) {
        onClick(view);
    }
}
