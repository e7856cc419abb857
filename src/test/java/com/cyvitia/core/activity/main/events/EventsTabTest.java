/*
 * Tests the Events tab end to end under Robolectric against the test backend. Each test starts
 * from the tab that EventsTabDriver opens and finds list pages and rows through its helpers. It
 * then acts on views and polls with Ui.idleUntil until the screen, the local DBEvent rows or the
 * backend store reach the expected state. Bookmarks, check-ins and users are read straight from
 * the backend store, so each assertion can tell whether a change reached the server, the local
 * database, or only the view. Row lists are compared as ordered event ids, so order is part of
 * every expectation.
 */
package com.cyvitia.core.activity.main.events;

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
import com.cyvitia.core.application.CheckInStore;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.specialolympicswg2015.activity.main.fixtures.SOWG2015FragmentMultiEventsContainer;
import com.cyvitia.core.activity.main.events.testsupport.EventsTabDriver;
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
 * The Events tab: the upcoming, past and bookmarked lists, the refine drawer, and bookmarking from
 * a row, as anna (who has bookmarked e6 and e7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class EventsTabTest extends EventsTabDriver {

    @Test
    public void upcomingShowsTheEventsNotYetOverInStartOrder() {
        // The list must equal these ids in exactly this order; e1 to e3 are absent because the
        // past page holds them.
        waitForRows("the upcoming events", page(FragmentUpcoming.class),
                Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
    }

    @Test
    public void pastShowsTheFinishedEventsNewestFirstWithTheirScores() {
        showTab(StringResources.title_fixtures_past);
        FragmentPast past = page(FragmentPast.class);
        // The expected order e3, e2, e1 is the reverse of the ascending ids on the upcoming page.
        waitForRows("the past events", past, Arrays.asList("e3", "e2", "e1"));

        // Ui.texts collects the texts shown in the row, so one of them must equal the score
        // string; the whole list is printed as the failure message.
        List<String> lionsEagles = Ui.texts(row(past, "e2"));
        assertTrue(lionsEagles.toString(), lionsEagles.contains("2 - 1"));
        // Past rows offer no bookmark.
        assertEquals(View.GONE, row(past, "e2").findViewById(R.id.bookmarkButton).getVisibility());
    }

    @Test
    public void bookmarkedShowsMyBookmarkedEvents() {
        showTab(StringResources.title_fixtures_bookmarked);
        // The expected rows are read from the backend store, so this wait checks that the page
        // matches the server; the next assertion then pins that data to e6 and e7 in that order.
        waitForRows("my bookmarks", page(FragmentBookmarked.class), TestBackend.get().store().bookmarksOf("u1"));
        assertEquals(Arrays.asList("e6", "e7"), eventIds(page(FragmentBookmarked.class)));
    }

    /** Opens the Refine drawer once its sports and venues (all of them) have loaded. */
    private View openRefine() {
        // Selects the refine action as a menu item of the host activity through its Robolectric
        // shadow.
        shadowOf(host).clickMenuItem(ViewIds.action_refine);
        final View drawer = lists.rightDrawer;
        final Spinner sports = (Spinner) drawer.findViewById(R.id.sport_selector);
        final Spinner venues = (Spinner) drawer.findViewById(R.id.venue_selector);
        // The counts 6 and 5 are what the spinners hold once their data is in; a later test reads
        // venue positions 1 to 4 for the four venue names, so position 0 of the venue spinner
        // holds something other than those names.
        Ui.idleUntil("the sports and venues", () -> sports.getCount() == 6 && venues.getCount() == 5);
        return drawer;
    }

    @Test
    public void refineBySportAndVenueRestrictsTheLists() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        // Waiting for the full list first means the unfiltered page is in before filtering, so the
        // later wait can only pass on filtered results.
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));

        // The drawer slides in when drawn; here its content is used as it stands.
        final View drawer = openRefine();
        final Spinner sports = (Spinner) drawer.findViewById(R.id.sport_selector);
        final Spinner venues = (Spinner) drawer.findViewById(R.id.venue_selector);

        // Athletics (by weight the 4th sport) at the Memorial Stadium (by name the 2nd venue).
        sports.setSelection(4);
        venues.setSelection(2);
        // Checking the labels makes a change in spinner order fail here, rather than later on the
        // wrong rows.
        assertEquals("Athletics", sports.getSelectedItem());
        assertEquals("Memorial Stadium", venues.getSelectedItem());
        drawer.findViewById(R.id.buttonUpdate).performClick();

        // Of the seven upcoming events only e7 and e10 match both the sport and the venue.
        waitForRows("the athletics events at the stadium", upcoming, Arrays.asList("e7", "e10"));
        showTab(StringResources.title_fixtures_past);
        // The same filter restricts the past page too, leaving only e1 of e1 to e3.
        waitForRows("the past athletics events at the stadium", page(FragmentPast.class), Arrays.asList("e1"));
    }

    @Test
    public void aFilterChosenWhileAPageLoadsWinsOverThatPage() {
        final FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        // Waits until the list's loader with id 2 is gone, so the loader seen after the click
        // below can only be the one the athletics filter starts.
        Ui.idleUntil("the list settled", () -> upcoming.getLoaderManager().getLoader(2) == null);
        final View drawer = openRefine();
        final Spinner sports = (Spinner) drawer.findViewById(R.id.sport_selector);
        final Spinner venues = (Spinner) drawer.findViewById(R.id.venue_selector);

        // Athletics: the list asks the server for its page; before the page is in, the stadium too.
        sports.setSelection(4);
        drawer.findViewById(R.id.buttonUpdate).performClick();
        // Stops as soon as that loader exists, so the venue below is chosen while the
        // athletics-only request is still in flight.
        Ui.stepUntil("the athletics page asked for", () -> upcoming.getLoaderManager().getLoader(2) != null);
        venues.setSelection(2);
        drawer.findViewById(R.id.buttonUpdate).performClick();

        // The exact match on e7 and e10, the same result as choosing both filters at once, shows
        // that the athletics-only page did not replace the rows of the combined filter.
        waitForRows("the athletics events at the stadium", upcoming, Arrays.asList("e7", "e10"));
    }

    @Test
    public void theVenueFilterKeepsEveryVenueAfterAnEventWasOpened() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        // Opening the drawer here loads its venue list before an event is opened, which is the
        // state this test checks after coming back.
        openRefine();

        openEvent(upcoming, "e6");
        detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class);
        host.onBackPressed();
        waitForRows("the upcoming events again", page(FragmentUpcoming.class),
                Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        shadowOf(host).clickMenuItem(ViewIds.action_refine);
        // The spinner is fetched again from the drawer after the round trip rather than reused.
        Spinner again = (Spinner) lists.rightDrawer.findViewById(R.id.venue_selector);
        List<String> shown = new ArrayList<String>();
        // Starts at 1 to skip the entry at position 0, leaving only venue names; all four must
        // still be listed, sorted by name.
        for (int i = 1; i < again.getCount(); i++) {
            shown.add((String) again.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Aquatics Centre", "Memorial Stadium", "Sports Arena", "Tennis Park"), shown);
    }

    @Test
    public void bookmarkFromARowReachesTheServerAndTheBookmarkedList() {
        final FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));

        // e8 is not among the starting bookmarks (only e6 and e7), so this click adds one.
        row(upcoming, "e8").findViewById(R.id.bookmarkButton).performClick();

        Ui.idleUntil("the bookmark on the server", () -> TestBackend.get().store().isBookmarked("u1", "e8"));
        // Both the row's button and the local database must reflect the bookmark before the tab
        // switch, so the bookmarked page is checked against a finished first tap.
        Ui.idleUntil("the bookmarked star", () -> ((ImageButton) row(upcoming, "e8").findViewById(R.id.bookmarkButton))
                .isClickable() && DBEvent.loadByCyvitiaId("e8").isBookmarked());
        showTab(StringResources.title_fixtures_bookmarked);
        waitForRows("the new bookmark in my list", page(FragmentBookmarked.class), Arrays.asList("e6", "e7", "e8"));

        // Tapping again takes the bookmark back.
        row(upcoming, "e8").findViewById(R.id.bookmarkButton).performClick();
        Ui.idleUntil("the bookmark gone from the server", () -> !TestBackend.get().store().isBookmarked("u1", "e8"));
        // The removal must also reach the bookmarked page, which goes back to the two starting
        // bookmarks.
        waitForRows("my list without it", page(FragmentBookmarked.class), Arrays.asList("e6", "e7"));
    }

    @Test
    public void tappingALiveEventOpensItsOverviewWhereICheckInAndOpenAProfileOfWhoIsThere() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        ListView rows = upcoming.getListView();
        // Position 0 is passed directly because e4 is first in the upcoming list asserted just
        // above.
        rows.performItemClick(row(upcoming, "e4"), 0, rows.getItemIdAtPosition(0));

        // The live match card heads the overview; its check-in action checks anna in.
        ListFragment overview = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class);
        // rowOfType picks the first overview row whose ListItem type is 1 and scrolls it into
        // view.
        rowOfType(overview, 1).findViewById(R.id.checkIn).performClick();
        Ui.idleUntil("the check-in on the server", () -> "e4".equals(TestBackend.get().store().checkedInEvent("u1")));
        Ui.idleUntil("the event checked in", () -> DBEvent.loadByCyvitiaId("e4").isCheckedIn());

        // The "Checked in" strip leads to the list of who is there.
        rowOfType(overview, 10).findViewById(R.id.actionButton).performClick();
        final FragmentEventCheckedInList who = new FragmentEventCheckedInList();
        // The helper reads the checked-in fragment from the container on every call, so this poll
        // passes once the list is created and filled; containsAll allows other users to be listed
        // too.
        Ui.idleUntil("the checked-in people", () -> who.userIds().containsAll(Arrays.asList("u1", "u2", "u3")));

        // The list names Ben only by his user name, so his profile is fetched before it opens.
        ListView people = ((ListFragment) container().getChildFragmentManager().findFragmentByTag(":fragment_event_checkins")).getListView();
        // The index of u2 among the listed users is used both as the adapter position and as the
        // child index of the list.
        int position = who.userIds().indexOf("u2");
        people.performItemClick(people.getChildAt(position), position, people.getItemIdAtPosition(position));
        // The profile counts as open only when its fragment exists, is visible and shows the full
        // name, which the list itself did not have.
        Ui.idleUntil("Ben's profile", () -> {
            Fragment profile = container().getChildFragmentManager().findFragmentByTag(":fragment_profile");
            return profile != null && profile.isVisible() && Ui.texts(profile.getView()).contains("Ben Okafor");
        });
    }

    /** Opens the event from the upcoming list and checks in from its card (of the type). */
    private void checkIn(final String eventId, int cardType) {
        // The event must be on the upcoming page, since the row is looked up by its index there.
        openEvent(page(FragmentUpcoming.class), eventId);
        final ListFragment overview = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class);
        rowOfType(overview, cardType).findViewById(R.id.checkIn).performClick();
        // Polls the backend store until the signed-in user's check-in points at this event; a
        // check-in recorded for any other event keeps this wait failing.
        Ui.idleUntil("the check-in on the server", () -> eventId.equals(TestBackend.get().store().checkedInEvent("u1")));
        // No longer pending, and the overview done reloading.
        Ui.idleUntil("the event checked in", () -> DBEvent.loadByCyvitiaId(eventId).isCheckedIn()
                && !CheckInStore.isCheckedIn(eventId) && !overview.getLoaderManager().hasRunningLoaders());
    }

    /** Opens who checked in from the overview's strip. */
    private void tapWhoIsThere() {
        // Type 10 is the overview row the tests use for the checked-in strip; its action button
        // opens the list.
        rowOfType(detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class), 10)
                .findViewById(R.id.actionButton).performClick();
    }

    /** Opens who checked in, until it lists just the users. */
    private void showWhoIsThere(String... userIds) {
        final List<String> expected = Arrays.asList(userIds);
        tapWhoIsThere();
        // Requires exactly the expected set, with nothing extra, by checking the size as well as
        // containsAll; order is not checked.
        final FragmentEventCheckedInList who = new FragmentEventCheckedInList();
        Ui.idleUntil("the checked-in people " + expected, () -> who.userIds().size() == expected.size()
                && who.userIds().containsAll(expected));
    }

    @Test
    public void checkingInElsewhereTakesMeOffTheOldEventsListWhichARefreshKeepsAsTheServerHasIt() throws Exception {
        waitForRows("the upcoming events", page(FragmentUpcoming.class), Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        // Checking in to e4 first puts u1 on its list next to u2 and u3.
        checkIn("e4", 1);
        showWhoIsThere("u1", "u2", "u3");
        // Two backs close the checked-in list and then the detail tabs.
        host.onBackPressed();
        host.onBackPressed();
        // Checked in to the swimming, I am off the match's list.
        checkIn("e5", 3);
        host.onBackPressed();
        // Reopens e4 to see that the check-in to e5 removed u1 from its list.
        openEvent(page(FragmentUpcoming.class), "e4");
        showWhoIsThere("u2", "u3");

        // Ben and Carla go over to the pool on their own phones; a refresh empties the list for good.
        TestBackend.postAs("u2", "events/e5/checkin", "");
        TestBackend.postAs("u3", "events/e5/checkin", "");
        final String nobody = host.getString(StringResources.no_checked_in_users);
        // onRefresh is called on every poll, so the wait keeps reloading until the list shows the
        // no-users message.
        Ui.idleUntil("the refreshed list", () -> {
            ((com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase) whoIsThere()).onRefresh();
            return Ui.texts(whoIsThere().getView()).contains(nobody);
        });
        // Closing and reopening the list shows that the empty state comes from the server and not
        // only from the refreshed view.
        host.onBackPressed();
        tapWhoIsThere();
        // The null checks cover the moments before the reopened fragment and its view exist.
        Ui.idleUntil("nobody there", () -> whoIsThere() != null && whoIsThere().getView() != null
                && Ui.texts(whoIsThere().getView()).contains(nobody));
    }

    /** The list of who checked in, if it is open. */
    private Fragment whoIsThere() {
        // Returns null while the list is not open.
        return container().getChildFragmentManager().findFragmentByTag(":fragment_event_checkins");
    }

    @Test
    public void theBookmarkedStripOfAnOverviewListsWhoBookmarkedTheEvent() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e6");
        ListFragment overview = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class);
        // Type 11 is the overview row whose action opens the list of who bookmarked the event.
        rowOfType(overview, 11).findViewById(R.id.actionButton).performClick();

        final List<String> bookmarkers = new ArrayList<String>();
        final List<String> others = new ArrayList<String>();
        // Splits every user in the backend store by whether they bookmarked e6, keeping user
        // names, since names are what the list shows.
        for (com.google.gson.JsonObject user : TestBackend.get().store().all("users")) {
            (TestBackend.get().store().isBookmarked(user.get("userId").getAsString(), "e6") ? bookmarkers : others)
                    .add(user.get("userName").getAsString());
        }
        // Makes sure the data really has two bookmarkers, so the wait below checks more than an
        // empty set.
        assertEquals(2, bookmarkers.size());
        Ui.idleUntil("the people who bookmarked it " + bookmarkers, () -> {
            Fragment f = container().getChildFragmentManager().findFragmentByTag(":fragment_event_bookmarks");
            // shown is empty while the fragment or its view is missing; otherwise retainAll below
            // keeps only the names of users who did not bookmark e6.
            List<String> shown = f == null || f.getView() == null ? new ArrayList<String>() : Ui.texts(f.getView());
            shown.retainAll(others);
            // Passes only when every bookmarker's name shows and no other user's name does.
            return f != null && f.getView() != null && Ui.texts(f.getView()).containsAll(bookmarkers) && shown.isEmpty();
        });
    }

    @Test
    public void checkingInToAnEventNotOpenYetOnlyWarns() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e6");
        ListFragment overview = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList.class);
        // e6 is upcoming and not yet open, so the check-in action is met with a warning dialog.
        rowOfType(overview, 1).findViewById(R.id.checkIn).performClick();

        Ui.idleUntil("the warning", () -> Ui.dialogTexts().contains(host.getString(StringResources.warning_checkin_event_not_open)));
        // After the warning, neither the backend nor the local database may record a check-in.
        assertEquals(null, TestBackend.get().store().checkedInEvent("u1"));
        assertFalse(DBEvent.loadByCyvitiaId("e6").isCheckedIn());
    }
}
