package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The three counters of the profile header (layout part_profile_counters, included as
 * container_profile_counters): followers, following and attended events. Each counter
 * root carries the id that ProfileCounterClickListener compares (container_counter_1/2/3).
 */
public class ProfileCountersHolder extends ViewHolder {
    public final Counter followersCounter;
    public final Counter followingCounter;
    public final Counter attendedCounter;

    public ProfileCountersHolder(View root) {
        super(root);
        followersCounter = new Counter(root.findViewById(R.id.container_counter_1));
        followingCounter = new Counter(root.findViewById(R.id.container_counter_2));
        attendedCounter = new Counter(root.findViewById(R.id.container_counter_3));
    }

    /**
     * One counter: its value above its label.
     */
    public static class Counter extends ViewHolder {
        public final TextView valueView;
        public final TextView labelView;

        public Counter(View root) {
            super(root);
            valueView = (TextView) root.findViewById(R.id.valueView);
            labelView = (TextView) root.findViewById(R.id.labelView);
        }
    }
}
