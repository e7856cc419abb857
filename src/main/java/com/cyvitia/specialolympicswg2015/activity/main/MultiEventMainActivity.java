/*
 * Fills the action bar with five main tabs in a fixed order: Latest, Events, Forums, Inbox and
 * More. For each tab, a TabBuilder is given a TabDescriptor naming the fragment class and the tab
 * id's name, plus the listener passed in. That builder becomes the tab's listener, so selection
 * events go through it. Each tab also gets a selector icon and its TAB_IDS constant as tag.
 */
package com.cyvitia.specialolympicswg2015.activity.main;

import android.support.v7.app.ActionBar;

import com.cyvitia.core.activity.main.TabBuilder;
import com.cyvitia.core.activity.main.TabDescriptor;
import com.cyvitia.core.activity.main.forum.ForumFragment;
import com.cyvitia.core.activity.main.inbox.FragmentInbox;
import com.cyvitia.core.activity.main.latest.LatestContainerFragment;
import com.cyvitia.specialolympicswg2015.R;
import com.cyvitia.specialolympicswg2015.activity.main.fixtures.SOWG2015FragmentMultiEventsContainer;
import com.cyvitia.specialolympicswg2015.activity.main.more.SOWG2015FragmentMoreContainer;

public class MultiEventMainActivity
        extends com.cyvitia.core.activity.main.MultiEventMainActivity {
    @Override
    public final void setupTabs(final ActionBar actionBar, final ActionBar.TabListener tabListener) {
        // The builder, not tabListener itself, is registered on the tab; tabListener is handed to
        // it through setListener.
        final TabBuilder latestTab = new TabBuilder();
        latestTab.setDescriptor(new TabDescriptor(this, LatestContainerFragment.class,
                TAB_IDS.Latest.name()));
        latestTab.setListener(tabListener);
        // Tabs are appended, so call order fixes their positions. The tag holds the enum constant
        // while the descriptor receives its name() string.
        actionBar.addTab(
                actionBar.newTab()
                        .setIcon(R.drawable.abc_tab_latest_selector)
                        .setTabListener(latestTab)
                        .setTag(TAB_IDS.Latest));

        final TabBuilder eventsTab = new TabBuilder();
        // Events uses an app-specific container instead of a core fragment, as does More below.
        eventsTab.setDescriptor(new TabDescriptor(this, SOWG2015FragmentMultiEventsContainer.class,
                TAB_IDS.Events.name()));
        eventsTab.setListener(tabListener);
        actionBar.addTab(
                actionBar.newTab()
                        .setIcon(R.drawable.abc_tab_fixtures_selector)
                        .setTabListener(eventsTab)
                        .setTag(TAB_IDS.Events));

        final TabBuilder forumsTab = new TabBuilder();
        forumsTab.setDescriptor(new TabDescriptor(this, ForumFragment.class,
                TAB_IDS.Forums.name()));
        forumsTab.setListener(tabListener);
        actionBar.addTab(
                actionBar.newTab()
                        .setIcon(R.drawable.abc_tab_forums_selector)
                        .setTabListener(forumsTab)
                        .setTag(TAB_IDS.Forums));

        final TabBuilder inboxTab = new TabBuilder();
        inboxTab.setDescriptor(new TabDescriptor(this, FragmentInbox.class,
                TAB_IDS.Inbox.name()));
        inboxTab.setListener(tabListener);
        actionBar.addTab(
                actionBar.newTab()
                        .setIcon(R.drawable.abc_tab_inbox_selector)
                        .setTabListener(inboxTab)
                        .setTag(TAB_IDS.Inbox));

        final TabBuilder moreTab = new TabBuilder();
        moreTab.setDescriptor(new TabDescriptor(this, SOWG2015FragmentMoreContainer.class,
                TAB_IDS.More.name()));
        moreTab.setListener(tabListener);
        actionBar.addTab(
                actionBar.newTab()
                        .setIcon(R.drawable.abc_tab_more_selector)
                        .setTabListener(moreTab)
                        .setTag(TAB_IDS.More));
    }
}
