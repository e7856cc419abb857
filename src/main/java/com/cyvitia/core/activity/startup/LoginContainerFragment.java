/*
 * Builds the swipeable start screen: the login page comes first and three about pages follow, each
 * with its own image, title and description. A circle indicator follows the pager position. All
 * pages are created through this fragment's child fragment manager, so they belong to this
 * fragment rather than the activity.
 */
package com.cyvitia.core.activity.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.fragment.AboutFragment;
import com.cyvitia.core.fragment.IntroPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public final class LoginContainerFragment extends Fragment {

    /**
     * The adapter that provides the login page and the about pages.
     */
    private IntroPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_container, container, false);

        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        mSectionsPagerAdapter = new IntroPagerAdapter(getChildFragmentManager());
        // The order of addTab calls sets the page order, and the pager opens at index 0, which is
        // the login page.
        mSectionsPagerAdapter.addTab(FragmentLogin.class, null, null);

        // The three about pages differ only in the drawable and string resources passed through
        // createArguments.
        mSectionsPagerAdapter.addTab(AboutFragment.class,
                AboutFragment.createArguments(R.drawable.ic_about, StringResources.about_title, StringResources.about_description), null);
        mSectionsPagerAdapter.addTab(AboutFragment.class,
                AboutFragment.createArguments(R.drawable.ic_about_1, StringResources.about_title_1, StringResources.about_description_1), null);
        mSectionsPagerAdapter.addTab(AboutFragment.class,
                AboutFragment.createArguments(R.drawable.ic_about_2, StringResources.about_title_2, StringResources.about_description_2), null);

        mViewPager = (ViewPager) view.findViewById(ViewIds.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The indicator reads the pager's adapter, so the adapter is attached to the pager before
        // setViewPager is called.
        mPageIndicator = (CirclePageIndicator) view.findViewById(ViewIds.indicator);
        mPageIndicator.setViewPager(mViewPager);

        return view;
    }

}
