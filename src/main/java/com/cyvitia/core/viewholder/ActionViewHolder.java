/*
 * Holds a note row's text view and its dismiss control, looked up once so an adapter can bind each
 * item without searching the view tree again.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A note row with a button that dismisses it.
 */
public class ActionViewHolder extends ViewHolder {
    /**
     * A renderer with no state of its own; each createHolder call wraps the given root in a new
     * ActionViewHolder.
     */
    public static final ItemRenderer<ActionViewHolder> RENDERER =
            new ItemRenderer<ActionViewHolder>(R.layout.row_action_note) {
                @Override
                protected ActionViewHolder createHolder(View root) {
                    return new ActionViewHolder(root);
                }
            };

    public final TextView noteText;
    public final View actionView;

    public ActionViewHolder(View root) {
        super(root);
        noteText = (TextView) root.findViewById(R.id.noteText);
        // Kept as a plain View, so no cast can fail whatever widget carries this id.
        actionView = root.findViewById(R.id.actionView);
    }
}
