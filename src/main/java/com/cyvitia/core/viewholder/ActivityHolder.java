/*
 * Gives PostHolder's post-row fields a renderer tied to the activity layout, adding no views of
 * its own.
 */
package com.cyvitia.core.viewholder;

import android.view.View;

import com.cyvitia.core.R;

/**
 * A post shown as an activity in the latest stream.
 */
public class ActivityHolder extends PostHolder {
    /**
     * Each createHolder call wraps the given root in a new ActivityHolder.
     */
    public static final ItemRenderer<ActivityHolder> RENDERER =
            new ItemRenderer<ActivityHolder>(R.layout.row_post_activity) {
                @Override
                protected ActivityHolder createHolder(View root) {
                    return new ActivityHolder(root);
                }
            };

    public ActivityHolder(View root) {
        super(root);
    }
}
