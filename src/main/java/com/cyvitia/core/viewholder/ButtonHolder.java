package com.cyvitia.core.viewholder;

import android.view.View;

/**
 * A clickable part of a row (a layout that holds a button's label). The adapters set its
 * listener and background on the root view.
 */
public class ButtonHolder extends ViewHolder {
    public ButtonHolder(View root) {
        super(root);
    }
}
