/*
 * Tests the path from the login page to the main screen and back with Robolectric. Each test
 * starts from logIn, which types credentials into the startup activity and builds the main screen
 * from the intent that activity starts. The @After method stops the backend replacement. The tests
 * check the action bar's tab tags, the tabs' visible fragments, recreation, screens opened from
 * notifications, and logout. The notification tests destroy the logged-in controller and work on
 * the one SignIn.openNotification returns.
 */
package com.cyvitia.specialolympicswg2015.activity.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.activity.startup.StartupActivity;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.jsonmodel.PushData;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the start: logging in opens it with its shown tabs, the tabs switch and
 * keep their choice through a recreation, an opened notification lands on its tab, and logging
 * out returns to the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MainScreenTest {

    /**
     * Set by logIn for every test. The notification tests destroy it but never reassign it, so
     * they hold their own controller instead.
     */
    private ActivityController<MultiEventMainActivity> main;

    /** Logs in from the login page; the start then opens the main screen. */
    @Before
    public void logIn() {
        // setup() drives the activity through create, start and resume, so the startup logic runs
        // before the wait below.
        final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The login page may appear only after loading, so typing waits until its button exists.
        Ui.idleUntil("the login page", () -> start.findViewById(R.id.buttonLogin) != null);
        Ui.type(start.findViewById(ViewIds.editTextEmail), "anna@example.com");
        Ui.type(start.findViewById(ViewIds.editTextPassword), "secret1");
        // The click only submits. openedBy then waits for the start screen to finish before
        // reading what it launched.
        start.findViewById(R.id.buttonLogin).performClick();
        main = openedBy(start);
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The main screen the finished start screen opened. */
    private static ActivityController<MultiEventMainActivity> openedBy(final StartupActivity start) {
        // The intent is read only once the start screen is finishing, which the test takes as the
        // sign that it has handed over.
        Ui.idleUntil("the main screen", start::isFinishing);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(MultiEventMainActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the captured intent gives the main screen the same extras a real launch
        // would.
        return Robolectric.buildActivity(MultiEventMainActivity.class, opened).setup();
    }

    /** The tabs the action bar shows, by their TAB_IDS tag. */
    private static List<Object> shownTabs(MultiEventMainActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        List<Object> tags = new ArrayList<Object>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Tags are collected in tab index order, so callers compare against an ordered list.
            tags.add(bar.getTabAt(i).getTag());
        }
        return tags;
    }

    /** The first view of the type under the root, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the root is tested before its children, and the first match
        // in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tab views of the action bar, in order. */
    private static List<View> tabViews(View view, List<View> found) {
        // Views are matched by class-name suffix, and only if shown. A matched view's children are
        // not searched, so each tab counts once.
        if (view.getClass().getName().endsWith("TabView") && view.isShown()) {
            found.add(view);
        }
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Whether the tab's fragment is the one shown. */
    private static boolean shows(MultiEventMainActivity activity, TAB_IDS tab) {
        // Each tab's fragment is looked up by its TAB_IDS name. isVisible is false for a fragment
        // that is hidden or not attached.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab.name());
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void logInAndStoredTokenOpenTheMainScreenWithLatestEventsAndMore() {
        List<Object> shown = Arrays.<Object>asList(TAB_IDS.Latest, TAB_IDS.Events, TAB_IDS.More);
        assertEquals(shown, shownTabs(main.get()));
        // Counting drawn tab views as well as tags catches a tab that exists in the action bar but
        // is not visible.
        assertEquals(3, tabViews(main.get().getWindow().getDecorView(), new ArrayList<View>()).size());
        assertTrue(shows(main.get(), TAB_IDS.Latest));

        // The next start finds the stored token and opens the main screen itself.
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // No credentials are typed here: the token stored by logIn is what carries this second
        // start through to the main screen.
        assertEquals(shown, shownTabs(openedBy(start).get()));
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        // Index 1 is the second visible tab, which the first test shows is Events.
        tabViews(main.get().getWindow().getDecorView(), new ArrayList<View>()).get(1).performClick();
        Ui.idleUntil("the Events tab", () -> shows(main.get(), TAB_IDS.Events));
        assertFalse(shows(main.get(), TAB_IDS.Latest));

        // recreate replaces the activity instance, so the lambdas call main.get() on every round
        // rather than keeping the old activity.
        main.recreate();
        Ui.idleUntil("the Events tab again", () -> shows(main.get(), TAB_IDS.Events));
        assertEquals(TAB_IDS.Events, main.get().getSupportActionBar().getSelectedTab().getTag());
        assertFalse(shows(main.get(), TAB_IDS.Latest));
    }

    @Test
    public void newsNotificationOpensTheArticleOnTheMoreTab() {
        // The logged-in screen is torn down first, so the notification's screen is the only live
        // main screen.
        main.pause().stop().destroy();
        PushData.News news = new PushData.News();
        news.type = PushData.TYPE.news;
        news.newsId = "n1";
        // The news payload carries only its type and id n1; the article is expected to be fetched
        // by that id.
        final MultiEventMainActivity activity = SignIn.openNotification(news).get();

        assertEquals(TAB_IDS.More, activity.getSupportActionBar().getSelectedTab().getTag());
        // The article's HTML (seed news n1) shows in a web view.
        Ui.idleUntil("the article", () -> {
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            // The shadow's record stays null until loadDataWithBaseURL has been called, so it is
            // checked before reading data.
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("paraded at the opening ceremony");
        });
    }

    @Test
    public void postNotificationOpensThePostOverItsEventOnTheEventsTab() {
        final MultiEventMainActivity activity = openPostNotification().get();

        assertEquals(TAB_IDS.Events, activity.getSupportActionBar().getSelectedTab().getTag());
        Ui.idleUntil("the post and its comments", () -> Ui.texts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("What a start, 1-0 to the Lions!", "Go Lions!")));
    }

    @Test
    public void closedNotifiedPostStaysClosedWhenTheScreenIsRecreated() {
        final ActivityController<MultiEventMainActivity> opened = openPostNotification();
        // The title string is read before recreation and compared as plain text afterwards.
        final String overview = opened.get().getString(R.string.title_fixtures_overview);
        Ui.idleUntil("the post and its comments", () -> Ui.texts(opened.get().getWindow().getDecorView()).contains("Go Lions!"));

        // Back closes the post onto its event; a rotation then keeps the event.
        opened.get().onBackPressed();
        // Back must show the event's overview before the rotation; otherwise the recreation would
        // be tested from the post itself.
        Ui.idleUntil("the post's event", () -> Ui.texts(opened.get().getWindow().getDecorView()).contains(overview));
        opened.recreate();

        List<String> shown = Ui.texts(opened.get().getWindow().getDecorView());
        assertTrue(shown.contains(overview));
        // After recreation the post must not reopen from the notification's extras.
        assertFalse(shown.contains("Go Lions!"));
    }

    /** Replaces the main screen with one opened from a notification of post p1 on event e4. */
    private ActivityController<MultiEventMainActivity> openPostNotification() {
        main.pause().stop().destroy();
        PushData.Post post = new PushData.Post();
        post.type = PushData.TYPE.post;
        post.postId = "p1";
        post.eventId = "e4";
        return SignIn.openNotification(post);
    }

    @Test
    public void logOutFromTheMoreMenuReturnsToLogin() {
        MultiEventMainActivity activity = main.get();
        // Index 2 is the More tab in the Latest, Events, More order.
        tabViews(activity.getWindow().getDecorView(), new ArrayList<View>()).get(2).performClick();
        final String logOut = activity.getString(R.string.log_out);
        // Log out is the menu's last entry: scroll down to it.
        Ui.idleUntil("the More menu", () -> find(main.get().getWindow().getDecorView(), ListView.class) != null);
        ListView menu = find(activity.getWindow().getDecorView(), ListView.class);
        // A ListView binds only the rows in view, so the last row exists as a child only after
        // scrolling to it.
        menu.setSelection(menu.getCount() - 1);
        Ui.idleUntil("the log out entry", () -> Ui.texts(menu).contains(logOut));

        // Only bound children are scanned, and every row showing the log-out text is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (Ui.texts(row).contains(logOut)) {
                // After scrolling, a child's index differs from its adapter position, so the
                // position is taken from the view.
                int position = menu.getPositionForView(row);
                menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
            }
        }

        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), opened.getComponent().getClassName());
        // The token is waited for rather than asserted at once, since its removal may finish after
        // the click returns.
        Ui.idleUntil("the session to clear", () -> !AppPreferences.contains(PrefKeys.ACCESS_TOKEN));
        assertNull(AppPreferences.getString(PrefKeys.USER_ID));
        // Built from the intent logout started. With no token left, the start shows the login
        // page.
        final StartupActivity start = Robolectric.buildActivity(StartupActivity.class, opened).setup().get();
        Ui.idleUntil("the login page", () -> start.findViewById(R.id.buttonLogin) != null);
    }
}
