/*
 * Binds the paginated featured-profiles list, where each ListItem's type is an ordinal of
 * FragmentFeaturedProfiles.DATA_TYPE. Featured-user items carry a DBFeaturedProfileStream and are
 * shown as a photo plus a two-line styled caption. The empty-list item is sized to fill the list.
 * Binding the progress item asks the owning fragment for the next page, so paging is driven by
 * that row being bound.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBFeaturedProfileStream;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.FeaturedUserViewBinder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

public final class FeaturedProfilesAdapter extends ItemAdapter {
    final FragmentFeaturedProfiles profiles;
    private final ImageLoader imageLoader;

    public FeaturedProfilesAdapter(FragmentFeaturedProfiles profiles, Context context,
            SortedMap<Integer, ItemRenderer> typeRenderers) {
        super(context, typeRenderers);
        this.profiles = profiles;
        imageLoader = Application.getImageLoader();
    }

    @Override
    protected final void bindItemView(ViewHolder holder,
            ListItem item,
            int position,
            ViewGroup group) {

        // item.type must be a valid DATA_TYPE ordinal, or the array lookup throws.
        FragmentFeaturedProfiles.DATA_TYPE listDataType = FragmentFeaturedProfiles.DATA_TYPE.values()[item.type];

        switch (listDataType) {
            case EmptyList:
                EmptyListViewFactory emptyHolder = (EmptyListViewFactory) holder;
                // Sizes the empty view to the list's measured area less its top list padding; e.g.
                // a 720x1280 ListView with 32px top padding gives a minimum of 720 by 1248.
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
        switch (FragmentFeaturedProfiles.DATA_TYPE.values()[item.type]) {
            case FeaturedUser:
                FeaturedUserViewBinder featuredUserHolder = (FeaturedUserViewBinder) holder;
                DBFeaturedProfileStream featuredUser = (DBFeaturedProfileStream) item.data;
                // The photo is requested at the view's layout width and height, with
                // user_profile_holder as the placeholder drawable.
                ViewGroup.LayoutParams layoutParams = featuredUserHolder.photoView.getLayoutParams();
                ImageLoader.loadImage(featuredUserHolder.photoView, featuredUser.user.userPhoto,
                        R.drawable.user_profile_holder,
                        layoutParams.width, layoutParams.height);

                // The caption puts name and position on two lines, styled separately: for userName
                // "Ann" and position "Chair", fullText is "Ann\nChair", the medium span covers 0
                // to 3 and the small span 4 to 9, leaving the newline at index 3 unstyled.
                String fullText = featuredUser.user.userName + "\n" + featuredUser.position;
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(fullText);
                int firstPart = featuredUser.user.userName.length();
                spanBuilder.setSpan(new TextAppearanceSpan(getContext(),
                                R.style.AppTextAppearance_Medium), 0, firstPart,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.setSpan(new TextAppearanceSpan(getContext(),
                                R.style.AppTextAppearance_Small), firstPart + 1,
                        fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                featuredUserHolder.textView.setText(spanBuilder);
                break;

            case Progress:
                // Binding the load-more row is what triggers fetching the next page.
                profiles.loadNextPage();
                break;

            case EmptyList:
                // data is an optional Integer string resource id; when it is null the text is left
                // untouched.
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
