/*
 * Holds the views of a profile header and sets their fixed content once at construction. This
 * covers the message button label, the three counters' labels with an initial value of zero and
 * borderless selector backgrounds, and a view pager given the supplied adapter and linked to a
 * sliding tab strip.
 */
package com.cyvitia.core.activity.main.profile;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.view.CustomTextView;
import com.cyvitia.core.view.SlidingTabLayout;
import com.cyvitia.core.viewholder.ActionButtonsHolder;
import com.cyvitia.core.viewholder.ProfileCountersHolder;
import com.cyvitia.core.viewholder.ViewHolder;

final class ProfileHeaderHolder extends ViewHolder {
    final ViewGroup headerContainer;
    final ProfileCountersHolder countersHolder;
    final ActionButtonsHolder followButtonContainer;
    final ViewPager contentPager;
    final SlidingTabLayout tabLayout;
    final ImageView profilePictureView;
    final CustomTextView nameView;
    final ActionButtonsHolder messageButtonContainer;

    ProfileHeaderHolder(ViewGroup headerContainer, PagerAdapter fragmentAdapter) {
        super(headerContainer);
        // Picture, name and both action buttons are looked up inside this inner details header,
        // while the counters, pager and tabs are looked up in the outer container. The
        // headerContainer field ends up holding this inner view, not the constructor argument.
        ViewGroup detailsHeader = (ViewGroup) headerContainer.findViewById(ViewIds.container_profile_header);
        this.profilePictureView = (ImageView) detailsHeader.findViewById(ViewIds.imageViewProfilePicture);
        this.nameView = (CustomTextView) detailsHeader.findViewById(ViewIds.textViewName);
        // Button 1 holds the follow button and button 2 the message button; only the message label
        // is set here.
        this.followButtonContainer = new ActionButtonsHolder(detailsHeader.findViewById(ViewIds.container_button1));
        this.messageButtonContainer = new ActionButtonsHolder(detailsHeader.findViewById(ViewIds.container_button2));
        this.headerContainer = detailsHeader;
        messageButtonContainer.label.setText(StringResources.message);
        this.countersHolder = new ProfileCountersHolder(headerContainer.findViewById(ViewIds.container_profile_counters));
        countersHolder.followersCounter.valueView.setText(StringResources.zero);
        countersHolder.followersCounter.labelView.setText(StringResources.followers);
        countersHolder.followersCounter.rootView.setBackgroundResource(R.drawable.default_borderless_button_bg_selector);
        countersHolder.followingCounter.labelView.setText(StringResources.following);
        countersHolder.followingCounter.valueView.setText(StringResources.zero);
        countersHolder.followingCounter.rootView.setBackgroundResource(R.drawable.default_borderless_button_bg_selector);
        countersHolder.attendedCounter.labelView.setText(StringResources.attended);
        countersHolder.attendedCounter.valueView.setText(StringResources.zero);
        countersHolder.attendedCounter.rootView.setBackgroundResource(R.drawable.default_borderless_button_bg_selector);
        this.contentPager = (ViewPager) headerContainer.findViewById(ViewIds.container_viewpager);
        // The pager receives its adapter before the tab strip is linked to it.
        contentPager.setAdapter(fragmentAdapter);
        this.tabLayout = (SlidingTabLayout) headerContainer.findViewById(ViewIds.sliding_tabs);
        // The tab strip's id is replaced with user_profile_tab_layout, so later lookups must use
        // that id rather than sliding_tabs.
        tabLayout.setId(ViewIds.user_profile_tab_layout);
        tabLayout.setViewPager(contentPager);
    }
}
