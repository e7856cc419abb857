/*
 * Main screen whose five tabs are built in setupTabs, each with a TabBuilder and a TabDescriptor
 * naming its fragment class. shouldShowTab returns false for Forums and Inbox, and tab indexes
 * everywhere are TAB_IDS ordinals. Selecting a post or an event switches to the Events tab and
 * posts a sticky EventBus notification that carries it. getTabForPushData maps the exact class of
 * an incoming push payload to a tab index.
 */
package com.cyvitia.core.activity.main;

import android.support.v7.app.ActionBar;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.fixtures.FragmentMultiEventsFixturesContainer;
import com.cyvitia.core.activity.main.forum.ForumFragment;
import com.cyvitia.core.activity.main.inbox.FragmentInbox;
import com.cyvitia.core.activity.main.latest.LatestContainerFragment;
import com.cyvitia.core.activity.main.latest.LatestListener;
import com.cyvitia.core.activity.main.more.FragmentMoreEventContainer;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.jsonmodel.PushData;

public class MultiEventMainActivity extends MainActivityBase implements LatestListener {
  /**
   * Declaration order is the tab order: getTabAt and getTabForPushData use these ordinals as tab
   * indexes, so reordering the constants changes which tab they pick.
   */
  public enum TAB_IDS {
    Latest,
    Events,
    Forums,
    Inbox,
    More
  }

  @Override protected final boolean shouldShowTab(final ActionBar.Tab t) {
    // The tag is the TAB_IDS value set in setupTabs. A null tag gives true, and a tag of another
    // class throws ClassCastException.
    TAB_IDS tab = (TAB_IDS) t.getTag();

    if (tab == TAB_IDS.Forums || tab == TAB_IDS.Inbox) {
      return false;
    }

    return true;
  }

  /**
   * Tabs are added in TAB_IDS order, so a tab's index (its place among all tabs added, shown or
   * not) equals its ordinal. New tabs must be added here in the same order they are declared.
   */
  @Override public void setupTabs(ActionBar bar, ActionBar.TabListener listener) {
    // Each tab gets its own TabBuilder that wraps the shared listener and a descriptor naming its
    // fragment class and the constant's name.
    TabBuilder latest = new TabBuilder();
    latest.setDescriptor(new TabDescriptor(this, LatestContainerFragment.class,
        TAB_IDS.Latest.name()));
    latest.setListener(listener);

    bar.addTab(bar.newTab().setIcon(
        R.drawable.abc_tab_latest_selector).setTabListener(latest).setTag(TAB_IDS.Latest));

    TabBuilder events = new TabBuilder();
    events.setDescriptor(new TabDescriptor(this, FragmentMultiEventsFixturesContainer.class,
        TAB_IDS.Events.name()));
    events.setListener(listener);

    bar.addTab(bar.newTab().setIcon(
        R.drawable.abc_tab_fixtures_selector).setTabListener(events).setTag(TAB_IDS.Events));

    TabBuilder forums = new TabBuilder();
    forums.setDescriptor(new TabDescriptor(this, ForumFragment.class,
        TAB_IDS.Forums.name()));
    forums.setListener(listener);

    bar.addTab(bar.newTab().setIcon(
        R.drawable.abc_tab_forums_selector).setTabListener(forums).setTag(TAB_IDS.Forums));

    TabBuilder inbox = new TabBuilder();
    inbox.setDescriptor(new TabDescriptor(this, FragmentInbox.class,
        TAB_IDS.Inbox.name()));
    inbox.setListener(listener);

    bar.addTab(bar.newTab().setIcon(
        R.drawable.abc_tab_inbox_selector).setTabListener(inbox).setTag(TAB_IDS.Inbox));

    TabBuilder more = new TabBuilder();
    more.setDescriptor(new TabDescriptor(this, FragmentMoreEventContainer.class,
        TAB_IDS.More.name()));
    more.setListener(listener);

    bar.addTab(bar.newTab().setIcon(
        R.drawable.abc_tab_more_selector).setTabListener(more).setTag(TAB_IDS.More));
  }

  @Override public final void onPostSelected(DBPost post) {
    ActionBar bar = getSupportActionBar();
    bar.selectTab(bar.getTabAt(TAB_IDS.Events.ordinal()));

    // Sticky, so greenrobot EventBus keeps the latest event of this type and a subscriber that
    // registers after the tab switch can still receive it.
    de.greenrobot.event.EventBus.getDefault().postSticky(new EventBusNotifications.ShowEventPostStream(post));
  }

  @Override public final void onEventSelected(final DBEvent event) {
    ActionBar bar = getSupportActionBar();
    bar.selectTab(bar.getTabAt(TAB_IDS.Events.ordinal()));

    de.greenrobot.event.EventBus.getDefault().postSticky(new EventBusNotifications.ShowEvent(event));
  }

  @Override protected final int getTabForPushData(PushData.Base data) {
    // Compares exact classes, so a subclass of these payload types matches none of them and gets
    // -1. Example: PushData.Topic returns 2, the Forums index, even though shouldShowTab returns
    // false for that tab.
    if (data.getClass() == PushData.User.class || data.getClass() == PushData.News.class) {
      return TAB_IDS.More.ordinal();
    } else if (data.getClass() == PushData.Topic.class) {
      return TAB_IDS.Forums.ordinal();
    } else if (data.getClass() == PushData.Post.class) {
      return TAB_IDS.Events.ordinal();
    } else if (data.getClass() == PushData.Message.class) {
      return TAB_IDS.Inbox.ordinal();
    }

    return -1;
  }
}
