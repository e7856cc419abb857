/*
 * Shared setup and lookups for the Events tab tests. Before each test it signs in through the
 * startup screen and starts the main activity from the intent that screen launched. It then taps
 * the second action-bar tab and keeps the host activity and the event-lists fragment in fields
 * that every helper reads. The helpers find pages inside the lists fragment, rows by event id or
 * ListItem type, and detail tabs inside the Events container. They wait with Ui.idleUntil wherever
 * content loads asynchronously, and the backend is stopped after each test.
 */
package com.cyvitia.core.activity.main.events.testsupport;

import com.cyvitia.core.activity.main.events.FragmentBookmarked;
import com.cyvitia.core.activity.main.events.FragmentPast;
import com.cyvitia.core.activity.main.events.FragmentUpcoming;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.activity.main.fixtures.FragmentEventLists;
import com.cyvitia.core.activity.startup.StartupActivity;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.specialolympicswg2015.activity.main.fixtures.SOWG2015FragmentMultiEventsContainer;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the Events tab of the main screen as anna (who has bookmarked e6 and e7): logs in, opens
 * the tab, and finds its pages, rows and detail tabs.
 */
public abstract class EventsTabDriver {

    /**
     * Set by openEventsTab before each test: the main activity started after login.
     */
    protected MultiEventMainActivity host;
    /**
     * The Events tab's lists fragment, whose child fragment manager holds the pages that find()
     * searches.
     */
    protected FragmentEventLists lists;

    /** Logs in as anna and opens the Events tab of the main screen. */
    @Before
    public void openEventsTab() {
        final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Ui.idleUntil("the login page", () -> start.findViewById(R.id.buttonLogin) != null);
        Ui.type(start.findViewById(ViewIds.editTextEmail), "anna@example.com");
        Ui.type(start.findViewById(ViewIds.editTextPassword), "secret1");
        start.findViewById(R.id.buttonLogin).performClick();
        // The startup activity finishing is taken as the sign that login succeeded and the next
        // screen was started.
        Ui.idleUntil("the main screen", start::isFinishing);
        // Builds the main activity from the exact intent the startup screen started, so it gets
        // that intent's extras.
        host = Robolectric.buildActivity(MultiEventMainActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();

        // Index 1 picks the second tab view found in depth-first order.
        tabViews(host.getWindow().getDecorView(), new ArrayList<View>()).get(1).performClick();
        // container() is null until the tab's fragment is added, hence the null check before its
        // child fragments are read.
        Ui.idleUntil("the event lists", () -> container() != null
                && container().getChildFragmentManager().findFragmentByTag(":fragment_events_list") != null);
        lists = (FragmentEventLists) container().getChildFragmentManager().findFragmentByTag(":fragment_events_list");
    }

    /** The Events tab's container. */
    protected SOWG2015FragmentMultiEventsContainer container() {
        // The container is registered under the name of the Events tab id.
        return (SOWG2015FragmentMultiEventsContainer) host.getSupportFragmentManager().findFragmentByTag(TAB_IDS.Events.name());
    }

    /** The tab views of the action bar, in order. */
    private static List<View> tabViews(View view, List<View> found) {
        // Matches by class-name suffix; a matched view is not searched further, and tab views that
        // are not shown are skipped.
        if (view.getClass().getName().endsWith("TabView") && view.isShown()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @After
    public void stop() {
        TestBackend.stop();
    }

    protected <T extends Fragment> T page(final Class<T> type) {
        // Waits until the page exists and has a view, then looks it up again to return it.
        Ui.idleUntil("the " + type.getSimpleName() + " page", () -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    protected <T extends Fragment> T find(Class<T> type) {
        // Returns the first child of the lists fragment that is an instance of the type; null
        // entries fail isInstance and are passed over.
        for (Fragment f : lists.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The event ids of the list's event rows, in the order shown. */
    protected static List<String> eventIds(ListFragment list) {
        List<String> ids = new ArrayList<String>();
        ListAdapter adapter = list.getListView().getAdapter();
        // A list with no adapter yet gives an empty result, so waits comparing ids keep polling
        // instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only rows whose ListItem carries a DBEvent are counted; other rows are left out of
            // the returned ids.
            if (item instanceof ListItem && ((ListItem) item).data instanceof DBEvent) {
                ids.add(((DBEvent) ((ListItem) item).data).cyvitiaEventId);
            }
        }
        return ids;
    }

    protected static void waitForRows(final String what, final ListFragment list, final List<String> expected) {
        // Passes only on an exact, ordered match; the expected list is part of the wait's
        // description for failure messages.
        Ui.idleUntil(what + " " + expected, () -> expected.equals(eventIds(list)));
    }

    protected void showTab(int title) {
        // Taps the tab in the lists' tab layout whose text equals the resolved title string.
        Ui.click(lists.tabLayout, host.getString(title));
    }

    /** The shown row of the event in the list. */
    protected static View row(ListFragment list, String eventId) {
        ListView view = list.getListView();
        // The index among event rows is used as the list position; it is -1 when the id is not
        // listed.
        int position = eventIds(list).indexOf(eventId);
        // Scrolling to the row and idling the main looper makes the list lay out a child view for
        // it.
        view.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Children are numbered from the first visible position: for position 5 with position 3
        // first visible, this returns child 2.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    /** The list of the shown page of the event's detail tabs. */
    protected ListFragment detailPage(final Class<? extends ListFragment> type) {
        // Waits until the event's detail fragment holds a page of this type with a view and at
        // least one adapter row.
        Ui.idleUntil("the " + type.getSimpleName() + " tab", () -> {
            Fragment details = container().getChildFragmentManager().findFragmentByTag(":fragment_event_details");
            if (details == null) {
                return false;
            }
            for (Fragment f : details.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && ((ListFragment) f).getListAdapter() != null
                        && ((ListFragment) f).getListAdapter().getCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        Fragment details = container().getChildFragmentManager().findFragmentByTag(":fragment_event_details");
        // Looks the page up again after the wait and returns the first one of that type.
        for (Fragment f : details.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListFragment) f;
            }
        }
        return null;
    }

    /** The shown row of the given type. */
    protected static View rowOfType(ListFragment list, int type) {
        ListView view = list.getListView();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            // The first row whose ListItem type matches is scrolled to and returned; with no such
            // row the test fails with an AssertionError naming the type.
            if (item instanceof ListItem && ((ListItem) item).type == type) {
                view.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return view.getChildAt(i - view.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("No row of type " + type);
    }

    /** The users the checked-in list of the Events tab shows. */
    public final class FragmentEventCheckedInList {
        public List<String> userIds() {
            // The fragment is looked up again on every call rather than held, so each poll sees
            // the current list.
            Fragment f = container().getChildFragmentManager().findFragmentByTag(":fragment_event_checkins");
            List<String> ids = new ArrayList<String>();
            // Empty while the fragment is absent or has no view or adapter; every adapter item is
            // cast to ListItem, and only DBUser data adds an id.
            if (f instanceof ListFragment && f.getView() != null && ((ListFragment) f).getListAdapter() != null) {
                ListAdapter adapter = ((ListFragment) f).getListAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object data = ((ListItem) adapter.getItem(i)).data;
                    if (data instanceof com.cyvitia.core.datatype.dbmodel.DBUser) {
                        ids.add(((com.cyvitia.core.datatype.dbmodel.DBUser) data).cyvitiaUserId);
                    }
                }
            }
            return ids;
        }
    }

    /** Taps the event's row in the list: its detail tabs open on the Overview. */
    protected void openEvent(ListFragment list, String eventId) {
        ListView rows = list.getListView();
        int position = eventIds(list).indexOf(eventId);
        // The click goes through the list's item-click handling with the row view, its position
        // and its adapter id, as a tap would.
        rows.performItemClick(row(list, eventId), position, rows.getItemIdAtPosition(position));
    }

    /** Shows the detail tab with the given title. */
    protected void showDetailTab(int title) {
        Fragment details = container().getChildFragmentManager().findFragmentByTag(":fragment_event_details");
        // The details fragment is cast to BaseTabsFragment to reach its tab layout, and the tab is
        // found by its title text.
        Ui.click(((com.cyvitia.core.fragment.BaseTabsFragment) details).tabLayout, host.getString(title));
    }
}
