/*
 * Holds the views of one poll card, found once by id in the row_poll layout when the holder is
 * built, so binding code reaches them through public final fields without searching again.
 * RENDERER inflates the layout and wraps its root in a new holder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A poll card: title, picture, question, and the group of answers or of results.
 */
public class PollContainerHolder extends ViewHolder {
    public static final ItemRenderer<PollContainerHolder> RENDERER =
            new ItemRenderer<PollContainerHolder>(R.layout.row_poll) {
                @Override
                protected PollContainerHolder createHolder(View root) {
                    return new PollContainerHolder(root);
                }
            };

    public final TextView titleText;
    public final ImageView image;
    public final TextView questionText;
    /**
     * Typed as ViewGroup so that rows can be added under them as children.
     */
    public final ViewGroup optionsGroup;
    public final ViewGroup resultsGroup;

    public PollContainerHolder(View root) {
        super(root);
        titleText = (TextView) root.findViewById(R.id.titleText);
        image = (ImageView) root.findViewById(R.id.image);
        questionText = (TextView) root.findViewById(R.id.questionText);
        optionsGroup = (ViewGroup) root.findViewById(R.id.optionsGroup);
        resultsGroup = (ViewGroup) root.findViewById(R.id.resultsGroup);
    }
}
