/*
 * Wraps one player of a team profile. RENDERER inflates row_player, and the constructor finds the
 * photo, shirt-number and name views once for the adapter to fill.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A player of the team profile: photo, shirt number and name.
 */
public class PlayerRenderer extends ViewHolder {
    public static final ItemRenderer<PlayerRenderer> RENDERER =
            new ItemRenderer<PlayerRenderer>(R.layout.row_player) {
                @Override
                protected PlayerRenderer createHolder(View root) {
                    return new PlayerRenderer(root);
                }
            };

    public final ImageView image;
    /**
     * The shirt number is shown as text, so the binder must pass a string; an int passed to
     * setText would be taken as a resource id.
     */
    public final TextView shirt;
    public final TextView name;

    public PlayerRenderer(View root) {
        super(root);
        image = (ImageView) root.findViewById(R.id.image);
        shirt = (TextView) root.findViewById(R.id.shirt);
        name = (TextView) root.findViewById(R.id.name);
    }
}
