package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * One answer of an open poll, with its vote button. Built by hand for each answer and added to
 * the poll's options group.
 */
public class PollAnswerHolder extends ViewHolder {
    public static final ItemRenderer<PollAnswerHolder> RENDERER =
            new ItemRenderer<PollAnswerHolder>(R.layout.row_poll_answer) {
                @Override
                protected PollAnswerHolder createHolder(View root) {
                    return new PollAnswerHolder(root);
                }
            };

    public final TextView answerText;
    public final ActionButtonsHolder buttons;

    public PollAnswerHolder(View root) {
        super(root);
        answerText = (TextView) root.findViewById(R.id.answerText);
        buttons = new ActionButtonsHolder(root.findViewById(R.id.buttons));
    }

    /**
     * The answer's index goes on the vote button as its position, which the vote listener reads.
     */
    public void setAnswerIndex(int index) {
        buttons.rootView.setTag(R.id.tag_id_position, index);
    }
}
