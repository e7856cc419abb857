/*
 * Tests the More tab of the main screen with Robolectric. openMoreTab signs in, builds the main
 * activity, selects the tab tagged TAB_IDS.More and waits for the menu. Screens are looked up by
 * tag in the More container's child fragment manager and count only while visible. seen gathers
 * texts over several idle rounds and scrolls lists so that lower rows get bound. row and tapRow
 * find a list row by its text and click it at its adapter position. Results are checked in the
 * views, the ActiveAndroid tables, the intents the shadow recorded, the web view shadow's last
 * load and the backend replacement's store.
 */
package com.cyvitia.specialolympicswg2015.activity.main.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.activity.main.more.FragmentMoreContainerBase;
import com.cyvitia.core.activity.main.more.FragmentTeamProfileList;
import com.cyvitia.core.activity.main.more.MenuEntry;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsStream;
import com.cyvitia.core.datatype.dbmodel.DBTeamPlayer;
import com.cyvitia.core.datatype.dbmodel.DBTeamProfile;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The More tab of the main screen against the backend: news, videos, info pages, the league table
 * and the team profile, the games' web pages, the social links and the invite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MoreTabTest {

    /**
     * Built in openMoreTab for each test and shared by the helpers.
     */
    private MultiEventMainActivity main;

    @Before
    public void openMoreTab() {
        // Signing in comes before the build, so the activity's start-up sees the signed-in user
        // whose name the menu's first row shows.
        SignIn.asUser("anna@example.com", "secret1");
        main = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        // Tabs are matched by tag, not position. With no More tab nothing is selected and the wait
        // below cannot be met.
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == TAB_IDS.More) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        // the menu's first row is the signed-in user
        waitFor("fragment_menu", "Anna Meyer", "News", "Results");
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The More tab's screen with the tag while it shows. */
    private Fragment shown(String tag) {
        // Two lookups: the More tab's fragment in the activity's manager, then the screen in that
        // fragment's child manager. Either one missing gives null.
        Fragment more = main.getSupportFragmentManager().findFragmentByTag(TAB_IDS.More.name());
        Fragment f = more == null ? null : more.getChildFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private Fragment waitFor(final String tag, final String... texts) {
        seen(tag, texts);
        // seen returned only after shown(tag) was non-null, so this normally returns the screen
        // itself.
        return shown(tag);
    }

    /**
     * The texts the screen with the tag shows, in order, once they hold all the given ones; a list
     * is scrolled down as a user reads on.
     */
    private List<String> seen(final String tag, final String... texts) {
        // A LinkedHashSet keeps first-seen order and drops repeats. Texts read before a scroll
        // stay, and indexOf reflects where each text first appeared.
        final Set<String> seen = new LinkedHashSet<String>();
        Ui.idleUntil(tag + " showing " + Arrays.toString(texts), () -> {
            Fragment f = shown(tag);
            if (f == null) {
                return false;
            }
            // The set grows every round, so texts that scrolled out of view still count.
            seen.addAll(Ui.texts(f.getView()));
            View list = f.getView().findViewById(android.R.id.list);
            if (!seen.containsAll(Arrays.asList(texts)) && list instanceof ListView) {
                // From the bottom it starts again at the top, for a row bound after it was read.
                ListView rows = (ListView) list;
                // Example: 10 rows with row 4 last in view gives setSelection(4), moving row 4 to
                // the top. Once row 9 (count minus 1) is in view, it jumps back to row 0.
                rows.setSelection(rows.getLastVisiblePosition() >= rows.getCount() - 1 ? 0 : rows.getLastVisiblePosition());
            }
            return seen.containsAll(Arrays.asList(texts));
        });
        return new ArrayList<String>(seen);
    }

    /** Taps the action bar's Up arrow. */
    private void up() {
        shadowOf(main).clickMenuItem(android.R.id.home);
    }

    /** The list row that shows the text, scrolling down to it as needed. */
    private static View row(Fragment screen, final String text) {
        final ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        Ui.idleUntil("a row showing " + text, () -> {
            // Each round makes the last visible row the top one, paging down until the text is
            // bound.
            if (Ui.find(list, text) == null) {
                list.setSelection(list.getLastVisiblePosition());
            }
            return Ui.find(list, text) != null;
        });
        View row = Ui.find(list, text);
        // Ui.find may return a view nested inside the row. getPositionForView needs the list's
        // direct child, so the loop climbs to it.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(Fragment screen, String text) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        View row = row(screen, text);
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener with the adapter position and id,
        // as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The page the in-app web view was given (its URL, or the HTML it shows). */
    private String webPage(String tag) {
        Ui.idleUntil("the web view " + tag, () -> shown(tag) != null);
        WebView web = (WebView) shown(tag).getView().findViewById(ViewIds.webview);
        // A URL given to loadUrl takes precedence; otherwise the HTML passed to
        // loadDataWithBaseURL is returned.
        String url = shadowOf(web).getLastLoadedUrl();
        return url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsListsTheHeadlinesNewestFirstAndOpensAnArticle() {
        tapRow(shown("fragment_menu"), "News");
        List<String> texts = seen("fragment_news_list", "The Games are open");
        Fragment news = shown("fragment_news_list");
        // These compare first-seen positions: newest first means Fan zone, then Volunteers, then
        // The Games are open.
        assertTrue(texts.toString(), texts.indexOf("Fan zone concert announced") < texts.indexOf("Volunteers thanked"));
        assertTrue(texts.toString(), texts.indexOf("Volunteers thanked") < texts.indexOf("The Games are open"));
        // the fetched news are stored with their stream rows, so the list shows them again offline
        assertEquals(5, new Select().from(DBNews.class).innerJoin(DBNewsStream.class).on("NewsStream.news = News._id").count());

        tapRow(news, "The Games are open");

        assertTrue(webPage("fragment_news_details").contains("Thousands of athletes from every continent"));
    }

    /** The page or app the tap opened outside the app, by its intent. */
    private Intent opened() {
        // This consumes the recorded intent, and only ACTION_VIEW is accepted as opening something
        // outside the app.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private boolean upShown() {
        // Up is shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's display options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void aVideoOpensInTheVideoApp() {
        tapRow(shown("fragment_menu"), "Videos");
        Fragment videos = waitFor("fragment_videos", "Opening ceremony highlights", "Lions v Eagles: goals");

        tapRow(videos, "Lions v Eagles: goals");

        assertTrue(opened().getData().toString().endsWith("/lp/videos/vd2"));
    }

    @Test
    public void infoPagesOpenTheirHtmlFetchedOnTheFirstTapAndSayWhenOffline() {
        tapRow(shown("fragment_menu"), "Info");
        Fragment info = waitFor("fragment_info_list", "About the Games", "Getting there", "Accessibility");

        // the list comes without the pages' html: offline, a page cannot be read
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network info the app sees no connection.
        network.setActiveNetworkInfo(null);
        tapRow(info, "Accessibility");
        Ui.idleUntil("the no-net dialog", () -> Ui.dialogTexts().contains(main.getString(R.string.error_no_net_to_read_article)));
        // The dialog alone is not enough: no details screen may have opened either.
        assertNull(shown("fragment_info_details"));

        // The same info object is restored, so the next tap is online and the page is fetched.
        network.setActiveNetworkInfo(online);
        tapRow(info, "Getting there");
        assertTrue(webPage("fragment_info_details").contains("Free shuttles run between all venues."));
    }

    @Test
    public void theLeagueTableOfTheMainLeagueShowsTheStandings() {
        // This app's menu has no team entries (its team_id is empty), so the container is asked
        // as the core menu's entry would ask it; the main league comes with the server settings.
        ListAdapter menu = ((ListFragment) shown("fragment_menu")).getListAdapter();
        // Row 0 is skipped because it is the signed-in user; each other item wraps a MenuEntry in
        // its ListItem data.
        for (int i = 1; i < menu.getCount(); i++) {
            int label = ((MenuEntry) ((ListItem) menu.getItem(i)).data).label;
            assertFalse(label == StringResources.team_league || label == StringResources.team_profile);
        }
        // The value 1 is the main league id the server settings delivered.
        assertEquals(1L, AppPreferences.getLong("main_league_id", 0L));
        FragmentMoreContainerBase more = (FragmentMoreContainerBase) main.getSupportFragmentManager()
                .findFragmentByTag(TAB_IDS.More.name());
        // Passing the team-league id to accept is what opens the table.
        assertTrue(more.accept(ViewIds.more_menu_team_league));

        Fragment table = waitFor("team_league", "Lions", "Sharks", "Bears", "Eagles");
        // Ui.texts lists a row's texts in view order, and the row must show these texts exactly.
        assertEquals(Arrays.asList("1", "Lions", "1", "1", "3"), Ui.texts(row(table, "Lions")));
        assertEquals(Arrays.asList("4", "Eagles", "1", "-1", "0"), Ui.texts(row(table, "Eagles")));
        // All ten teams are stored, though only some are named below.
        assertEquals(10, new Select().from(DBLeagueTable.class).count());
        // the top four, fifth place, then the bottom four of the ten teams in their bands
        String[] teams = {"Bears", "Eagles", "Foxes", "Owls", "Rams", "Bulls", "Wasps", "Crows"};
        // This array runs parallel to teams: for example, index 2 pairs Foxes with
        // league_table_5_bg, and Owls at index 3 gets the default background.
        int[] bands = {R.color.league_table_top_4_bg, R.color.league_table_top_4_bg, R.color.league_table_5_bg,
                R.color.default_background, R.color.league_table_bottom_4_bg, R.color.league_table_bottom_4_bg,
                R.color.league_table_bottom_4_bg, R.color.league_table_bottom_4_bg};
        for (int i = 0; i < teams.length; i++) {
            // The cast requires each row's background to be a ColorDrawable; its colour is
            // compared with the resource colour.
            assertEquals(teams[i], main.getResources().getColor(bands[i]),
                    ((ColorDrawable) row(table, teams[i]).getBackground()).getColor());
        }
    }

    @Test
    public void theTeamProfileListsTheSquadByPosition() {
        final FragmentTeamProfileList team = new FragmentTeamProfileList();
        team.setArguments(FragmentTeamProfileList.createArguments("101"));
        // Team 101's profile is hosted on its own through FragmentHost, not reached through the
        // menu.
        FragmentHost.show(team);
        Ui.idleUntil("the squad", () -> Ui.texts(team.getView()).contains("Ada Stone"));

        List<String> texts = Ui.texts(team.getView());
        // Each position title is followed by that player's number and name, in position order.
        assertEquals(Arrays.asList("Goalkeeper", "1", "Jo Banks", "Defender", "4", "Sam Reed", "Midfielder", "8",
                "Carla Ruiz", "Forward", "9", "Ada Stone"), texts);
        assertEquals(4, new Select().from(DBTeamPlayer.class).count());
    }

    @Test
    public void aPlayerWhoLeftTheSquadIsGoneOnceTheTeamIsRefreshed() {
        // An earlier load stored Tom Hart, who is no longer in the Lions' squad on the server.
        DBTeamPlayer left = new DBTeamPlayer();
        left.teamProfile = new DBTeamProfile();
        left.teamProfile.teamId = "101";
        left.playerId = "pl9";
        left.name = "Tom Hart";
        left.position = "Goalkeeper";
        // This is a stored player for team 101 whom the server's squad lacks.
        left.Save();
        final FragmentTeamProfileList team = new FragmentTeamProfileList();
        team.setArguments(FragmentTeamProfileList.createArguments("101"));
        FragmentHost.show(team);
        // The stored row must show before the refresh, so the test starts from the earlier load.
        Ui.idleUntil("the stored squad", () -> Ui.texts(team.getView()).contains("Tom Hart"));

        // onRefresh fetches the squad from the server. The wait ends once Ada Stone, who is only
        // in the server's squad, appears.
        team.onRefresh();
        Ui.idleUntil("the squad from the server", () -> Ui.texts(team.getView()).contains("Ada Stone"));

        // A fresh fragment reads only what is stored. Tom Hart's absence shows the refresh
        // replaced the stored squad rather than adding to it.
        final FragmentTeamProfileList again = new FragmentTeamProfileList();
        again.setArguments(FragmentTeamProfileList.createArguments("101"));
        FragmentHost.show(again);
        Ui.idleUntil("the stored squad again", () -> Ui.texts(again.getView()).contains("Jo Banks"));
        assertFalse(Ui.texts(again.getView()).contains("Tom Hart"));
    }

    @Test
    public void gamesPagesOpenInTheWebViewOrOutside() {
        tapRow(shown("fragment_menu"), "Results");
        // Results opens inside the app, in the menu's web view screen, which shows the Up arrow.
        assertEquals("http://www.eventsite.example/results", webPage("fragment_menu_web_view"));
        assertTrue(upShown());

        // Up goes back to the menu and clears the arrow.
        up();
        waitFor("fragment_menu", "News");
        assertFalse(upShown());
        tapRow(shown("fragment_menu"), "Results");
        webPage("fragment_menu_web_view");
        // Back from the web view returns to the menu; the assertion below checks that it does not
        // finish the activity.
        main.onBackPressed();
        waitFor("fragment_menu", "News");
        assertFalse(main.isFinishing());
        // Maps leaves the app with a VIEW intent, and no web view screen opens.
        tapRow(shown("fragment_menu"), "Maps");

        assertEquals("http://www.eventsite.example/maps", opened().getDataString());
        assertNull(shown("fragment_menu_web_view"));
    }

    @Test
    public void getSocialOpensTheNetworksPage() {
        tapRow(shown("fragment_menu"), "Get social");
        Fragment social = waitFor("fragment_social_list", "Like on Facebook", "Follow on Twitter");

        // Ui.click taps by text anywhere in the view, since this screen is not tapped through its
        // list.
        Ui.click(social.getView(), "Follow on Twitter");

        assertEquals("https://twitter.com/ExampleEvent", opened().getDataString());
    }

    @Test
    public void inviteByEmailReachesTheServerAndABadAddressIsRefused() {
        tapRow(shown("fragment_menu"), main.getString(R.string.invite_to_app));
        Fragment invite = waitFor("invite_to_app", "Invite by email");
        View email = invite.getView().findViewById(ViewIds.editTextEmail);

        Ui.type(email, "not an address");
        // The invalid address must raise the warning dialog.
        Ui.click(invite.getView(), "Invite by email");
        Ui.idleUntil("the warning", () -> Ui.dialogTexts().contains(main.getString(R.string.error_invalid_email)));

        Ui.type(email, "friend@example.com");
        Ui.click(invite.getView(), "Invite by email");
        Ui.idleUntil("the invite", () -> "Invitation sent to friend@example.com".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one invite is stored, so the refused address never reached the server.
        assertEquals(1, TestBackend.get().store().invites().size());
        assertEquals("friend@example.com", TestBackend.get().store().invites().get(0).get("email").getAsString());
        // The field is emptied after a successful invite.
        assertEquals("", ((android.widget.TextView) email).getText().toString());
    }
}
