package com.cyvitia.core.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A titled, horizontal list of profile pictures (who checked in or bookmarked), with a
 * message while it is empty and a button to act on the event.
 */
public class ListHolder extends ViewHolder {
    public static final ItemRenderer<ListHolder> RENDERER =
            new ItemRenderer<ListHolder>(R.layout.row_profile_list) {
                @Override
                protected ListHolder createHolder(View root) {
                    return new ListHolder(root);
                }
            };

    public final TextView title;
    public final RecyclerView list;
    public final TextView emptyText;
    public final View actionButton;
    private final ProgressBar progress;

    public ListHolder(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
        list = (RecyclerView) root.findViewById(R.id.list);
        emptyText = (TextView) root.findViewById(R.id.emptyText);
        actionButton = root.findViewById(R.id.actionButton);
        progress = (ProgressBar) root.findViewById(R.id.listProgress);
        list.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Once the list's loader is done the progress goes, and the empty message shows if the list
     * got no pictures.
     */
    public void setLoaderDone(boolean done) {
        progress.setVisibility(done ? View.GONE : View.VISIBLE);
        final boolean empty = list.getAdapter() == null || list.getAdapter().getItemCount() == 0;
        emptyText.setVisibility(done && empty ? View.VISIBLE : View.GONE);
    }
}
