package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The event description: a title, the text (collapsed to two lines) and the expand button.
 */
public class DescriptionHolder extends ViewHolder {
    public static final ItemRenderer<DescriptionHolder> RENDERER =
            new ItemRenderer<DescriptionHolder>(R.layout.row_description) {
                @Override
                protected DescriptionHolder createHolder(View root) {
                    return new DescriptionHolder(root);
                }
            };

    /**
     * The part whose height animates when the text expands or collapses.
     */
    public final View container;
    public final TextView title;
    public final TextView description;
    public final ImageView expandButton;

    public DescriptionHolder(View root) {
        super(root);
        container = root.findViewById(R.id.descriptionContainer);
        title = (TextView) root.findViewById(R.id.title);
        description = (TextView) root.findViewById(R.id.description);
        expandButton = (ImageView) root.findViewById(R.id.expandButton);
    }
}
