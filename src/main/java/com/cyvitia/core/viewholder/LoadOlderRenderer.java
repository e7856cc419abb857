/*
 * Wraps the single-button row. RENDERER inflates row_load_older, and the constructor wraps the
 * button view in an ActionButtonsHolder, leaving click handling to whoever binds the row.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * The button row that loads older comments.
 */
public class LoadOlderRenderer extends ViewHolder {
    public static final ItemRenderer<LoadOlderRenderer> RENDERER =
            new ItemRenderer<LoadOlderRenderer>(R.layout.row_load_older) {
                @Override
                protected LoadOlderRenderer createHolder(View root) {
                    return new LoadOlderRenderer(root);
                }
            };

    public final ActionButtonsHolder button;

    public LoadOlderRenderer(View root) {
        super(root);
        // The nested holder searches only inside the button sub-view.
        button = new ActionButtonsHolder(root.findViewById(R.id.button));
    }
}
