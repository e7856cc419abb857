package com.cyvitia.specialolympicswg2015.activity.main.more;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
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
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The More tab of the main screen against the backend: news, videos, info pages, the games' web
 * pages, the social links and the invite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MoreTabTest {

    private MultiEventMainActivity main;

    @Before
    public void openMoreTab() {
        SignIn.asUser("anna@example.com", "secret1");
        main = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == TAB_IDS.More) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        waitFor("fragment_menu", "News", "Get social");
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The More tab's screen with the tag while it shows. */
    private Fragment shown(String tag) {
        Fragment more = main.getSupportFragmentManager().findFragmentByTag(TAB_IDS.More.name());
        Fragment f = more == null ? null : more.getChildFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private Fragment waitFor(final String tag, final String... texts) {
        Ui.idleUntil(tag + " showing " + Arrays.toString(texts), () -> {
            Fragment f = shown(tag);
            return f != null && Ui.texts(f.getView()).containsAll(Arrays.asList(texts));
        });
        return shown(tag);
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(Fragment screen, String text) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        View row = Ui.find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The page the in-app web view was given (its URL, or the HTML it shows). */
    private String webPage(String tag) {
        Ui.idleUntil("the web view " + tag, () -> shown(tag) != null);
        WebView web = (WebView) shown(tag).getView().findViewById(ViewIds.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        return url != null ? url : shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void newsListsTheHeadlinesNewestFirstAndOpensAnArticle() {
        tapRow(shown("fragment_menu"), "News");
        Fragment news = waitFor("fragment_news_list", "The Games are open");
        List<String> texts = Ui.texts(news.getView());
        assertTrue(texts.toString(), texts.indexOf("Fan zone concert announced") < texts.indexOf("Volunteers thanked"));
        assertTrue(texts.toString(), texts.indexOf("Volunteers thanked") < texts.indexOf("The Games are open"));
        // the fetched news are stored, so the list shows them again from the device
        assertEquals(5, new Select().from(DBNews.class).count());

        tapRow(news, "The Games are open");

        assertTrue(webPage("fragment_news_details").contains("Thousands of athletes from every continent"));
    }
}
