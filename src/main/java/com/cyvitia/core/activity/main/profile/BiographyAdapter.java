/*
 * Drives the biography list, where each ListItem's type is an ordinal of
 * FragmentBiography.DATA_TYPE. bindItemView sets layout-level state (the section title, or the
 * empty view's minimum size), and bindItemData fills content. A featured biography item carries a
 * DBUser whose featuredBiog markdown is rendered to styled text, and an empty-list item may carry
 * a string resource id for its message.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.FeaturedBiographyViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import in.uncod.android.bypass.Bypass;

import java.util.SortedMap;

final class BiographyAdapter extends ItemAdapter {
    final FragmentBiography biography;
    /**
     * Created once per adapter and reused for every featured-biography bind.
     */
    private final Bypass markdownProcessor;

    public BiographyAdapter(FragmentBiography biography, Context context,
            SortedMap<Integer, ItemRenderer> typeRenderers) {
        super(context, typeRenderers);
        this.biography = biography;
        this.markdownProcessor = new Bypass(context);
    }

    @Override
    protected final void bindItemView(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {

        // item.type must be a valid DATA_TYPE ordinal; any other value throws
        // ArrayIndexOutOfBoundsException here.
        FragmentBiography.DATA_TYPE listDataType = FragmentBiography.DATA_TYPE.values()[item.type];

        switch (listDataType) {
            case FeaturedBiography:
                FeaturedBiographyViewHolder biographyViewHolder = (FeaturedBiographyViewHolder) holder;
                biographyViewHolder.titleView.setText(StringResources.about);
                break;

            case EmptyList:
                EmptyListViewFactory emptyHolder = (EmptyListViewFactory) holder;
                // Stretches the empty view to fill the list: for a ListView measured 1080x1920
                // with 48px top list padding, the minimum size becomes 1080 wide and 1872 high.
                int group_width = group.getMeasuredWidth();
                int group_height = group.getMeasuredHeight();
                if (group instanceof ListView) {
                    group_height -= ((ListView) group).getListPaddingTop();
                }
                emptyHolder.rootView.setMinimumHeight(group_height);
                emptyHolder.rootView.setMinimumWidth(group_width);
                break;

            default:
                break;
        }
    }

    @Override
    protected final void bindItemData(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {
        switch (FragmentBiography.DATA_TYPE.values()[item.type]) {
            case FeaturedBiography:
                FeaturedBiographyViewHolder biographyViewHolder = (FeaturedBiographyViewHolder) holder;
                // item.data must be a DBUser for this type, or the cast throws.
                DBUser user = (DBUser) item.data;
                CharSequence biographyMarkdown = markdownProcessor.markdownToSpannable(user.featuredBiog);
                biographyViewHolder.textView.setText(biographyMarkdown);
                break;
            case EmptyList:
                // A null data leaves the holder's current text unchanged; otherwise data must be
                // an Integer resource id.
                if (item.data != null) {
                    EmptyListViewFactory emptyHolder = (EmptyListViewFactory) holder;
                    int resource_id = (Integer) item.data;
                    emptyHolder.text.setText(resource_id);
                }
                break;
            default:
                break;
        }
    }
}
