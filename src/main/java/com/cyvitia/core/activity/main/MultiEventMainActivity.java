package com.cyvitia.core.activity.main;

import android.support.v7.app.ActionBar;

import com.cyvitia.core.Drawables;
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

/**
 * Main screen with five tabs. Each tab is identified by a TAB_IDS value, and its ordinal is used
 * as the tab index.
 */
public class MultiEventMainActivity extends MainActivityBase2 implements LatestListener {
  /**
   * Declaration order must match the order tabs are added in setupTabs. onPostSelected,
   * onEventSelected and getTabForPushData pass ordinals as indexes, so reordering either side
   * sends users to the wrong tab.
   */
  public enum TAB_IDS {
    Latest,
    Events,
    Forums,
    Inbox,
    More
  }

  /**
   * Forums and Inbox are still added in setupTabs but are never shown here. Push data can still
   * map to them through getTabForPushData.
   */
  @Override protected final boolean shouldShowTab(final android.support.v7.app.a t) {
    // The cast throws ClassCastException if the value read from the tab is not a TAB_IDS.
    TAB_IDS tab = (TAB_IDS) t.e();

    if (tab == TAB_IDS.Forums || tab == TAB_IDS.Inbox) {
      return false;
    }

    return true;
  }

  /**
   * Tabs are added in TAB_IDS order, so a tab's position equals its ordinal. New tabs must be
   * added here in the same order they are declared.
   */
  @Override public void setupTabs(ActionBar bar, android.support.v7.app.b listener) {
    TabBuilder latest = new TabBuilder();
    latest.setDescriptor(new TabDescriptor(this, LatestContainerFragment.class,
        TAB_IDS.Latest.name()));
    latest.setListener(listener);

    bar.a(bar.d().a(
        Drawables.abc_tab_latest_selector).a(latest).a(TAB_IDS.Latest));

    TabBuilder events = new TabBuilder();
    events.setDescriptor(new TabDescriptor(this, FragmentMultiEventsFixturesContainer.class,
        TAB_IDS.Events.name()));
    events.setListener(listener);

    bar.a(bar.d().a(
        Drawables.abc_tab_fixtures_selector).a(events).a(TAB_IDS.Events));

    TabBuilder forums = new TabBuilder();
    forums.setDescriptor(new TabDescriptor(this, ForumFragment.class,
        TAB_IDS.Forums.name()));
    forums.setListener(listener);

    bar.a(bar.d().a(
        Drawables.abc_tab_forums_selector).a(forums).a(TAB_IDS.Forums));

    TabBuilder inbox = new TabBuilder();
    inbox.setDescriptor(new TabDescriptor(this, FragmentInbox.class,
        TAB_IDS.Inbox.name()));
    inbox.setListener(listener);

    bar.a(bar.d().a(
        Drawables.abc_tab_inbox_selector).a(inbox).a(TAB_IDS.Inbox));

    TabBuilder more = new TabBuilder();
    more.setDescriptor(new TabDescriptor(this, FragmentMoreEventContainer.class,
        TAB_IDS.More.name()));
    more.setListener(listener);

    bar.a(bar.d().a(
        Drawables.abc_tab_more_selector).a(more).a(TAB_IDS.More));
  }

  @Override public final void onPostSelected(DBPost post) {
    ActionBar bar = a().a();
    // Selects the Events tab by ordinal before posting. This only lands on Events while Events
    // stays second in both the enum and setupTabs.
    bar.b(bar.c(TAB_IDS.Events.ordinal()));

    de.greenrobot.event.c.a().c(new EventBusNotifications.ShowEventPostStream(post));
  }

  @Override public final void onEventSelected(final DBEvent event) {
    ActionBar bar = a().a();
    bar.b(bar.c(TAB_IDS.Events.ordinal()));

    de.greenrobot.event.c.a().c(new EventBusNotifications.ShowEvent(event));
  }

  /**
   * Compares exact classes, so a subclass of one of these PushData types falls through to -1. -1
   * means no tab matched.
   */
  @Override protected final int getTabForPushData(PushData.Base data) {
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
