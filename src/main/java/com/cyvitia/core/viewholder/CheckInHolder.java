/*
 * Adds to EventRowHolder's shared fields the compact layout's picture, content and share controls,
 * all found once in the constructor.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A compact event row: picture, summary, stats, the event buttons and the share actions.
 */
public class CheckInHolder extends EventRowHolder {
    /**
     * A renderer with no state of its own, tied to row_event_compact; each createHolder call wraps
     * the given root in a new CheckInHolder.
     */
    public static final ItemRenderer<CheckInHolder> RENDERER =
            new ItemRenderer<CheckInHolder>(R.layout.row_event_compact) {
                @Override
                protected CheckInHolder createHolder(View root) {
                    return new CheckInHolder(root);
                }
            };

    /**
     * The picture area; its height comes from the layout.
     */
    public final View container;
    public final ImageView backgroundImage;
    public final View contentView;
    /**
     * The menu, share and open controls are typed as plain View, so no cast can fail whatever
     * widget the layout uses for them; only the two share texts are cast to TextView.
     */
    public final View menuButton;
    public final View shareButton;
    public final TextView shareFixture;
    public final View openButton;
    public final TextView shareExperience;

    public CheckInHolder(View root) {
        super(root);
        container = root.findViewById(R.id.pictureContainer);
        backgroundImage = (ImageView) root.findViewById(R.id.backgroundImage);
        contentView = root.findViewById(R.id.contentView);
        menuButton = root.findViewById(R.id.menuButton);
        shareButton = root.findViewById(R.id.shareButton);
        shareFixture = (TextView) root.findViewById(R.id.shareFixture);
        openButton = root.findViewById(R.id.openButton);
        shareExperience = (TextView) root.findViewById(R.id.shareExperience);
    }
}
