package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.view.SlidingTabLayout;

/**
 * A row of tabs over a pager of fragments. Subclasses add the tabs in addTabs; the tab named by
 * the "arg_tab_id" argument (its position) is selected when the screen is first built. A
 * subclass with its own layout calls initViews on it; the layout holds the tab row (sliding_tabs)
 * and the pager (pager).
 */
public abstract class BaseTabsFragment extends BaseFilterFragment {
    private static final String ARG_TAB_ID = "arg_tab_id";

    public SlidingTabLayout tabLayout;
    public ViewPager pager;
    protected IntroPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Finds the tab row and the pager in the root view and fills them with the tabs.
     */
    protected void initViews(View rootView) {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new IntroPagerAdapter(getChildFragmentManager());
        addTabs(pagerAdapter);
        pager.setAdapter(pagerAdapter);
        final Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_TAB_ID) && !getStateBundle().containsKey(ARG_TAB_ID)) {
            // Only once: afterwards the pager keeps the page the user chose.
            pager.setCurrentItem(args.getInt(ARG_TAB_ID), false);
            getStateBundle().putBoolean(ARG_TAB_ID, true);
        }
        tabLayout.setViewPager(pager);
    }

    /**
     * Adds this screen's tabs, in order.
     */
    protected abstract void addTabs(IntroPagerAdapter adapter);
}
