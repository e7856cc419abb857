package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The user's own entry at the top of the More menu: photo, name and the button to the profile.
 */
public class ProfileHolder extends ViewHolder {
    public static final ItemRenderer<ProfileHolder> RENDERER =
            new ItemRenderer<ProfileHolder>(R.layout.row_profile) {
                @Override
                protected ProfileHolder createHolder(View root) {
                    return new ProfileHolder(root);
                }
            };

    public final ImageView photo;
    public final TextView name;
    /**
     * Has the id buttonViewProfile, which the More menu's click listener checks.
     */
    public final View profileView;

    public ProfileHolder(View root) {
        super(root);
        photo = (ImageView) root.findViewById(R.id.photo);
        name = (TextView) root.findViewById(R.id.name);
        profileView = root.findViewById(R.id.buttonViewProfile);
    }
}
