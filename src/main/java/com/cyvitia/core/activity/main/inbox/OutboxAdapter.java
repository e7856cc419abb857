/*
 * Binds outbox list cells for an ItemAdapter by switching on each ListItem's type. bindItemView
 * does view-level setup: it sizes the empty view to the list and attaches the shared dismiss
 * listener to the note's action view. bindItemData fills content, handing types 1 to 5 to
 * CellBinder and setting text on the empty and note cells. Clicking the note's action button runs
 * NoteDismissListener, which records that the note is hidden in preferences and in the fragment's
 * arguments. It then animates the note's row away, passing the fragment and the item to a
 * RemoveAnimationListener.
 */
package com.cyvitia.core.activity.main.inbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.CellBinder;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBOutboxForum;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.EntryViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;

import com.nineoldandroids.animation.AnimatorSet;

import java.util.SortedMap;

final class OutboxAdapter extends ItemAdapter {

    /**
     * The fragment that owns this list. NoteDismissListener reads it to set its arguments and
     * hands it to the removal animation listener.
     */
    final FragmentOutbox outbox;
    /**
     * One listener serves every note cell. It finds the clicked cell's holder through the tag that
     * bindItemView puts on the dismiss button.
     */
    View.OnClickListener itemClickListener = new NoteDismissListener(this);
    private final ImageLoader imageLoader = Application.getImageLoader();

    public OutboxAdapter(FragmentOutbox fragment, Context context, SortedMap listItems) {
        super(context, listItems);
        this.outbox = fragment;
    }

    /**
     * Does per-view setup for the empty view (type 6) and the note (type 7); every other type
     * needs nothing here.
     */
    @Override
    protected final void bindItemView(ViewHolder viewHolder, ListItem item, int position, ViewGroup parent) {
        EmptyListViewFactory emptyVh = null;
        ActionViewHolder actionVh;
        int height;
        switch (item.type) {
            case 6:
                // The empty view fills the visible list area
                emptyVh = (EmptyListViewFactory) viewHolder;
                int measuredWidth = parent.getMeasuredWidth();
                int measuredHeight = parent.getMeasuredHeight();
                height = measuredHeight;
                // Example: a ListView parent measuring 1080 by 1600 with a list padding top of 64
                // gives the empty view a minimum of 1080 by 1536, so it fills the visible area
                // below the padding. Any other parent keeps the full measured height.
                if (parent instanceof ListView) {
                    height = measuredHeight - ((ListView) parent).getListPaddingTop();
                }
                emptyVh.rootView.setMinimumHeight(height);
                emptyVh.rootView.setMinimumWidth(measuredWidth);
                break;
            case 7:
                actionVh = (ActionViewHolder) viewHolder;
                // The holder is stored on the action view under tag_id_parent_view_container so
                // the shared listener can reach the row's root view. The listener also expects an
                // Integer position on the same view under tag_id_position.
                actionVh.actionView.setOnClickListener(itemClickListener);
                actionVh.actionView.setTag(ViewIds.tag_id_parent_view_container, actionVh);
                break;
            default:
                break;
        }
    }

    /**
     * Fills each cell from item.data, which must be the class that case casts to, or a
     * ClassCastException is thrown. Type 5 also needs a DBUser in extras[0].
     */
    @Override
    protected final void bindItemData(
        ViewHolder viewHolder, ListItem item, int position,
        ViewGroup parent
    ) {
        EmptyListViewFactory emptyVh = null;
        ActionViewHolder actionVh;
        EntryViewHolder entryVh;
        int value;

        switch (item.type) {
            case 1:
                entryVh = (EntryViewHolder) viewHolder;
                CellBinder.bindOutboxItem(entryVh, (DBOutboxPost) item.data);
                break;
            case 2:
                entryVh = (EntryViewHolder) viewHolder;
                CellBinder.bindPostCommentItem(entryVh, (DBPostComment) item.data);
                break;
            case 3:
                entryVh = (EntryViewHolder) viewHolder;
                CellBinder.bindNewsCommentItem(entryVh, (DBNewsComment) item.data);
                break;
            case 4:
                entryVh = (EntryViewHolder) viewHolder;
                CellBinder.bindOutboxForumItem(entryVh, (DBOutboxForum) item.data);
                break;
            case 5:
                entryVh = (EntryViewHolder) viewHolder;
                CellBinder.bindMessageItem(entryVh, (DBMessage) item.data, (DBUser) item.extras[0]);
                break;
            case 6:
                // When no Integer is supplied, the empty view keeps whatever text it already has.
                if (item.data != null) {
                    emptyVh = (EmptyListViewFactory) viewHolder;
                    value = (Integer) item.data;
                    emptyVh.text.setText(value);
                }
                break;
            case 7:
                actionVh = (ActionViewHolder) viewHolder;
                // Unlike type 6, the note cell requires non-null Integer data, because unboxing
                // null would throw.
                actionVh.noteText.setText(((Integer) item.data).intValue());
                break;
            default:
                break;
        }
    }

    /**
     * Click handler for the note's action button. It is a static class that holds its adapter in
     * an explicit field.
     */
    static final class NoteDismissListener implements View.OnClickListener {

        final OutboxAdapter outerAdapter;

        NoteDismissListener(OutboxAdapter adapter) {
            outerAdapter = adapter;
        }

        @Override
        public final void onClick(final View view) {
            // Both tags must be on the clicked view: the position selects the ListItem, and the
            // holder supplies the root view to animate.
            final ListItem item = (ListItem) outerAdapter.getItem((Integer) view.getTag(ViewIds.tag_id_position));
            final ActionViewHolder vh = (ActionViewHolder) view.getTag(ViewIds.tag_id_parent_view_container);
            final FragmentOutbox outbox = outerAdapter.outbox;
            final View viewToAnimateAway = vh.rootView;
            final AppPreferences p = Application.getPreferences();
            // The hidden state is stored in two places: as a committed preference flag and as
            // hide_note in the fragment's arguments bundle.
            p.setFlag("hide_outbox_note");
            p.commit();
            outbox.getArguments().putBoolean("hide_note", true);
            final AnimatorSet animator = ViewAnimator.createRemoveAnimator(viewToAnimateAway);
            // The listener is attached before start() so it observes the whole animation.
            animator.addListener(new RemoveAnimationListener(outbox, item));
            animator.start();
        }
    }
}
