/*
 * Drives the profile screens reached from the More tab against the test backend. These are the
 * signed-in user's own profile, other users' profiles and their lists of followers, followees,
 * bookmarks and attended events, profile editing and featured profiles. Setup selects the More
 * tab, waits for its container and menu, then opens the own profile. Every later screen is a child
 * fragment of that container, found by tag and counted only while visible. Steps wait on the texts
 * a screen shows, going back pops the container's back stack, server effects are read from the
 * store, and other users' actions are posted through TestBackend.postAs.
 */
package com.cyvitia.core.activity.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.ImageSelectorActivity;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.activity.main.more.FragmentMoreContainerBase;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.IntroPagerAdapter;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.FragmentHost;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles from the More tab against the backend, as anna (u1: follows carla; followed by ben,
 * carla and dan; attended e1; a featured biography).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ProfileTest {

    /**
     * The More container whose child fragment manager is searched for each screen; one test points
     * it at a core More container shown on its own.
     */
    private Fragment more;
    private MultiEventMainActivity host;
    /**
     * The backend's store, read to confirm what a tap changed on the server.
     */
    private Store store;

    @Before
    public void openMyProfile() {
        SignIn.asUser("anna@example.com", "secret1");
        store = TestBackend.get().store();
        host = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
        ActionBar bar = host.getSupportActionBar();
        // Tabs are matched by their tag, not by position, so the More tab is found wherever it
        // sits.
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == TAB_IDS.More) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        // The container is created only once the tab is selected and the main looper has run.
        Ui.idleUntil("the More tab", () -> host.getSupportFragmentManager().findFragmentByTag(TAB_IDS.More.name()) != null);
        more = host.getSupportFragmentManager().findFragmentByTag(TAB_IDS.More.name());
        // The menu must show the user's name as well as the entry before the click, which shows
        // the user's data has loaded.
        Fragment menu = waitFor("fragment_menu", "Anna Meyer", "View profile");
        Ui.click(menu.getView(), "View profile");
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    private Fragment shown(String tag) {
        Fragment f = more.getChildFragmentManager().findFragmentByTag(tag);
        // A fragment held in the back stack but not showing gives null, so waits match only the
        // screen in view.
        return f != null && f.isVisible() ? f : null;
    }

    private Fragment waitFor(final String tag, final String... texts) {
        Ui.idleUntil(tag + " showing " + Arrays.toString(texts), () -> {
            Fragment f = shown(tag);
            return f != null && Ui.texts(f.getView()).containsAll(Arrays.asList(texts));
        });
        // The fragment is looked up again after the wait, so the one returned is the one that
        // passed the check.
        return shown(tag);
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(Fragment screen, String text) {
        // Relies on the screen's list using the standard list id.
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        View row = Ui.find(list, text);
        // Climbs to the direct child of this exact list, the row that the adapter position refers
        // to.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The profile page at the position, once its view shows all the texts. */
    private static Fragment page(final Fragment profile, final int position, final String... texts) {
        // The profile's content pager has one fragment per page; the tests use position 0 for the
        // bookmarked events list and position 1 for the biography.
        final IntroPagerAdapter pages = (IntroPagerAdapter) ((FragmentUserProfile) profile).profileViews.contentPager.getAdapter();
        Ui.idleUntil("page " + position + " showing " + Arrays.toString(texts), () -> {
            // The page can be missing until the pager creates it, so it is looked up anew on every
            // check.
            Fragment f = pages.findFragment(position);
            return f != null && f.getView() != null && Ui.texts(f.getView()).containsAll(Arrays.asList(texts));
        });
        return pages.findFragment(position);
    }

    /** Waits until the event list shows the events (by id), in that order. */
    private static void waitForEvents(final Fragment list, final String... eventIds) {
        Ui.idleUntil("the events " + Arrays.toString(eventIds), () -> {
            List<String> ids = new ArrayList<String>();
            // A list without a view gives no adapter and so no ids; such a wait passes at once
            // only when no events are expected.
            ListAdapter adapter = list.getView() == null ? null : ((ListFragment) list).getListAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each adapter item wraps its data in a ListItem, and only DBEvent data is
                // collected, so other kinds of rows are skipped.
                Object item = ((ListItem) adapter.getItem(i)).data;
                if (item instanceof DBEvent) {
                    ids.add(((DBEvent) item).cyvitiaEventId);
                }
            }
            // List equality makes both order and count matter: an extra, missing or reordered
            // event keeps the wait going.
            return ids.equals(Arrays.asList(eventIds));
        });
    }

    private static void tapCounter(Fragment profile, int id) {
        // The tests use counter 1 for followers, 2 for followees and 3 for attended events.
        profile.getView().findViewById(id).performClick();
    }

    /** Pulls the list down to refresh it (again while a page still loads) until it shows the text. */
    private static void refresh(final Fragment list, final String text) {
        Ui.idleUntil("the refreshed list showing " + text, () -> {
            ((FragmentPaginatedSwipeListBase) list).onRefresh();
            return Ui.texts(list.getView()).contains(text);
        });
    }

    /** Back to the screen below, which shows the text. */
    private Fragment back(String tag, String text) {
        // The pop is synchronous, so the screen below is already current when the wait starts.
        more.getChildFragmentManager().popBackStackImmediate();
        return waitFor(tag, text);
    }

    @Test
    public void unfollowingDropsMeFromTheirFollowersAndThemFromMyFollowees() {
        // "3" is the own follower count on the header; counter 2 opens the followees.
        tapCounter(waitFor("fragment_my_profile", "Anna Meyer", "3"), R.id.container_counter_2);
        tapRow(waitFor("fragment_followees", "Carla Ruiz"), "Carla Ruiz");
        // On the followee's profile, counter 1 lists her followers, which include the signed-in
        // user and one other user.
        tapCounter(waitFor("fragment_profile", "Carla Ruiz", "Unfollow"), R.id.container_counter_1);
        waitFor("fragment_followers", "Anna Meyer", "Dan Weiss");

        // Going back to her profile, where the Unfollow button is clicked.
        Ui.click(back("fragment_profile", "Unfollow").getView(), "Unfollow");
        Fragment carla = waitFor("fragment_profile", "Carla Ruiz", "Follow");
        assertFalse(store.isFollowing("u1", "u3"));
        tapCounter(carla, R.id.container_counter_1);
        // Her follower list, opened again after the unfollow, must keep the other follower and
        // drop the signed-in user.
        Ui.idleUntil("her followers without me", () -> shown("fragment_followers") != null
                && Ui.texts(shown("fragment_followers").getView()).contains("Dan Weiss")
                && !Ui.texts(shown("fragment_followers").getView()).contains("Anna Meyer"));
        more.getChildFragmentManager().popBackStackImmediate();
        // She was the only followee, so the own followees list must now show its empty message.
        back("fragment_followees", host.getString(StringResources.list_empty_followees));
    }

    @Test
    public void listsTheServerEmptiedStayEmptyOnceRefreshed() throws Exception {
        tapCounter(waitFor("fragment_my_profile", "Anna Meyer", "3"), R.id.container_counter_1);
        tapRow(waitFor("fragment_followers", "Ben Okafor", "Carla Ruiz", "Dan Weiss"), "Ben Okafor");
        // Page 0 of the follower's profile lists his bookmarks, which start as e4 alone.
        waitForEvents(page(waitFor("fragment_profile", "Ben Okafor"), 0), "e4");
        // On their own phones Ben drops his only bookmark, and Ben, Carla and Dan stop following me.
        TestBackend.postAs("u2", "events/e4/unbookmark", "");
        // These calls go to the backend directly, so the lists already loaded in the app stay as
        // they were until refreshed.
        for (String user : Arrays.asList("u2", "u3", "u4")) {
            TestBackend.postAs(user, "users/unfollow", "followeeid=u1");
        }

        String noBookmarks = host.getString(StringResources.list_empty_bookmarked_events);
        // Refreshing the open bookmarks page must replace e4 with the empty-bookmarks message.
        refresh(page(shown("fragment_profile"), 0), noBookmarks);
        // His profile is reopened from the follower list, which is not yet refreshed, to show that
        // the emptied bookmarks stay empty.
        tapRow(back("fragment_followers", "Ben Okafor"), "Ben Okafor");
        Fragment ben = waitFor("fragment_profile", "Ben Okafor");
        page(ben, 0, noBookmarks);

        // His followees, as stored with my followers, still show me until refreshed.
        tapCounter(ben, R.id.container_counter_2);
        String noFollowees = host.getString(StringResources.list_empty_followees);
        // The followees list first shows the signed-in user, then the empty message once
        // refreshed.
        refresh(waitFor("fragment_followees", "Anna Meyer"), noFollowees);
        // Reopened from his profile, the followees list must be empty at once, with no refresh.
        tapCounter(back("fragment_profile", "Ben Okafor"), R.id.container_counter_2);
        waitFor("fragment_followees", noFollowees);

        String noFollowers = host.getString(R.string.list_empty_followers);
        // This pop leaves the followees list, and back() then leaves his profile for the follower
        // list, which still shows the others.
        more.getChildFragmentManager().popBackStackImmediate();
        refresh(back("fragment_followers", "Carla Ruiz"), noFollowers);
        tapCounter(back("fragment_my_profile", "Anna Meyer"), R.id.container_counter_1);
        // The followers opened again from the own profile must already be empty.
        waitFor("fragment_followers", noFollowers);
    }

    @Test
    public void myProfileShowsTheCountersBookmarksAndBiography() {
        // The header shows 3 followers and 1 attended event from the seed.
        Fragment profile = waitFor("fragment_my_profile", "Anna Meyer", "3", "1");
        List<String> texts = Ui.texts(profile.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Followers", "Following", "Attended")));
        // no follow or message buttons on my own profile
        assertFalse(texts.toString(), texts.contains("Follow"));
        Fragment bookmarks = page(profile, 0);
        // Bookmarks e6 then e7, in that order.
        waitForEvents(bookmarks, "e6", "e7");
        // scrolling the page up pulls the header up
        ListView list = ((ListFragment) bookmarks).getListView();
        // All three events share one down time, so they form one gesture: the finger moves up 50
        // px twice, from y 300 to 200.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        View header = profile.getView().findViewById(R.id.container_profile_header);
        // A negative top margin shows the header moved up with the scroll.
        assertTrue(((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0);
        // the markdown biography, rendered
        Fragment biography = page(profile, 1, "About", "Swimmer, three golds at the national games.");
        assertNotNull(biography);
    }

    @Test
    public void followAFollowerFromTheirProfileThenMessageThem() {
        Fragment profile = waitFor("fragment_my_profile", "Anna Meyer", "3");
        tapCounter(profile, R.id.container_counter_1);
        tapRow(waitFor("fragment_followers", "Ben Okafor", "Carla Ruiz", "Dan Weiss"), "Ben Okafor");
        Fragment ben = waitFor("fragment_profile", "Ben Okafor", "Follow");
        // No Message button appears before the user follows him.
        assertFalse(Ui.texts(ben.getView()).contains("Message"));

        Ui.click(ben.getView(), "Follow");

        // After the follow, the same profile shows Unfollow and Message.
        waitFor("fragment_profile", "Ben Okafor", "Unfollow", "Message");
        assertTrue(store.isFollowing("u1", "u2"));
        Ui.click(shown("fragment_profile").getView(), "Message");
        Ui.idleUntil("the conversation with Ben", () -> shown("messages_stream") != null);
        // The conversation screen receives the other user's id, u2, in its arguments.
        assertEquals("u2", shown("messages_stream").getArguments().getString("chat_user_id"));
    }

    @Test
    public void onlyMyOwnProfileOffersToEditIt() {
        tapCounter(waitFor("fragment_my_profile", "Anna Meyer", "3"), R.id.container_counter_1);
        // The edit action is in the options menu at this point, before any other user's profile is
        // opened.
        assertNotNull(shadowOf(host).getOptionsMenu().findItem(R.id.action_edit_profile));
        tapRow(waitFor("fragment_followers", "Ben Okafor"), "Ben Okafor");
        waitFor("fragment_profile", "Ben Okafor", "Follow");

        // The menu is rebuilt and the looper idled so that the shadow's menu reflects the other
        // user's profile; without this the old menu would be read.
        host.supportInvalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(host).getOptionsMenu().findItem(R.id.action_edit_profile));
    }

    @Test
    public void followeesAndAttendedEventsOpenFromTheCounters() {
        Fragment profile = waitFor("fragment_my_profile", "Anna Meyer", "3");
        tapCounter(profile, R.id.container_counter_2);
        // Only followed users are listed, so a follower who is not followed must not appear.
        List<String> followees = Ui.texts(waitFor("fragment_followees", "Carla Ruiz").getView());
        assertFalse(followees.toString(), followees.contains("Ben Okafor"));

        more.getChildFragmentManager().popBackStackImmediate();
        // Counter 3 opens the attended events, which are e1 alone.
        tapCounter(waitFor("fragment_my_profile", "Anna Meyer"), R.id.container_counter_3);
        Ui.idleUntil("the attended events", () -> shown("fragment_attended") != null);
        waitForEvents(shown("fragment_attended"), "e1");
    }

    @Test
    public void editMyNameAndPhoto() throws Exception {
        waitFor("fragment_my_profile", "Anna Meyer");
        shadowOf(host).clickMenuItem(R.id.action_edit_profile);
        // The edit screen shows the account's e-mail, and its name field holds only the first
        // name.
        FragmentEditProfile edit = (FragmentEditProfile) waitFor("edit_profile", "anna@example.com");
        assertEquals("Anna", edit.views.nameField.getText().toString());
        Ui.type(edit.views.nameField, "Annie");

        // a picture picked in the gallery
        edit.views.pictureView.performClick();
        // The picture view starts the image selector for a result, and the test answers that
        // request itself.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A 40 by 30 PNG written to the cache directory is returned as the picked file's URI.
        File picture = new File(host.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Save is clicked only once the fragment holds an image URI for the picked picture.
        Ui.idleUntil("the processed picture", () -> edit.imageUri != null);

        shadowOf(host).clickMenuItem(R.id.action_save_profile);

        // The header shows the new first name together with the unchanged last name.
        waitFor("fragment_my_profile", "Annie Meyer");
        JsonObject anna = store.get("users", "u1");
        assertEquals("Annie", anna.get("firstName").getAsString());
        // The stored photo path differs from the seeded one, and the store holds media under the
        // new path.
        assertNotEquals("users/u1.png", anna.get("userPhoto").getAsString());
        assertNotNull(store.media(anna.get("userPhoto").getAsString()));
        // Back on the More menu, its header shows the new name too.
        more.getChildFragmentManager().popBackStackImmediate();
        waitFor("fragment_menu", "Annie Meyer");
    }

    @Test
    public void featuredProfilesOpenAProfileWithItsBiography() {
        // only the core More menu lists them (the app's own menu does not)
        more = new FragmentMoreContainerBase();
        // The more field now points at this container, so shown() and back() search its child
        // fragments.
        FragmentHost.show(more);
        tapRow(waitFor("fragment_menu", "Featured profiles"), "Featured profiles");
        // Each featured row shows the name and the role on two lines within one text, so rows are
        // matched by the combined string.
        Fragment featured = waitFor("fragment_featured_profiles", "Anna Meyer\nSwimmer", "Carla Ruiz\nFootballer");
        tapRow(featured, "Carla Ruiz\nFootballer");
        // She is already followed, hence Unfollow.
        Fragment carla = waitFor("fragment_profile", "Carla Ruiz", "Unfollow");
        // Page 1 of her profile shows her biography.
        page(carla, 1, "Football captain of the Lions.");
    }

    @Test
    public void followFromTheListIconAndAnEditWithoutANameIsRefused() {
        Fragment profile = waitFor("fragment_my_profile", "Anna Meyer", "3");
        tapCounter(profile, R.id.container_counter_1);
        Fragment followers = waitFor("fragment_followers", "Ben Okafor");
        View row = Ui.find(followers.getView(), "Ben Okafor");
        // Climbing to the row makes the click hit this follower's follow button and not another
        // row's.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.followButton).performClick();
        Ui.idleUntil("the follow on the server", () -> store.isFollowing("u1", "u2"));

        more.getChildFragmentManager().popBackStackImmediate();
        waitFor("fragment_my_profile", "Anna Meyer");
        shadowOf(host).clickMenuItem(R.id.action_edit_profile);
        FragmentEditProfile edit = (FragmentEditProfile) waitFor("edit_profile", "anna@example.com");
        // A single space as the first name, which the save must refuse with a warning dialog.
        Ui.type(edit.views.nameField, " ");
        shadowOf(host).clickMenuItem(R.id.action_save_profile);
        Ui.idleUntil("the warning", () -> Ui.dialogTexts().contains("Please enter your first name."));
        // The stored first name is unchanged, so the refused save did not update the server.
        assertEquals("Anna", store.get("users", "u1").get("firstName").getAsString());
    }
}
