package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The result of one poll answer: the answer over a bar filled to its share of the votes,
 * and the percentage. Built by hand for each answer.
 */
public class PollResultHolder extends ViewHolder {
    public static final ItemRenderer<PollResultHolder> RENDERER =
            new ItemRenderer<PollResultHolder>(R.layout.row_poll_result) {
                @Override
                protected PollResultHolder createHolder(View root) {
                    return new PollResultHolder(root);
                }
            };

    /**
     * Its background is a layer list whose android:id/progress layer is a clip drawable.
     */
    public final TextView answerText;
    public final TextView percentText;

    public PollResultHolder(View root) {
        super(root);
        answerText = (TextView) root.findViewById(R.id.answerText);
        percentText = (TextView) root.findViewById(R.id.percentText);
    }
}
