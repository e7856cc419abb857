/*
 * Wraps the root of list_row_progress as a holder with no fields of its own, so only rootView is
 * reachable; RENDERER is how lists inflate this row.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * The progress row shown while a page loads (the load-more row).
 */
public class ProgressViewFactory extends ViewHolder {
    public static final ItemRenderer<ProgressViewFactory> RENDERER =
            new ItemRenderer<ProgressViewFactory>(R.layout.list_row_progress) {
                @Override
                protected ProgressViewFactory createHolder(View root) {
                    return new ProgressViewFactory(root);
                }
            };

    public ProgressViewFactory(View root) {
        super(root);
    }
}
