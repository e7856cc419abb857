package com.cyvitia.core.activity.main.profile;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.MultiEventMainActivity.TAB_IDS;
import com.cyvitia.core.fragment.IntroPagerAdapter;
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

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles from the More tab against the backend, as anna (u1: follows carla; followed by ben,
 * carla and dan; attended e1; a featured biography).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ProfileTest {

    private MultiEventMainActivity main;
    private Store store;

    @Before
    public void openMyProfile() {
        SignIn.asUser("anna@example.com", "secret1");
        store = TestBackend.get().store();
        main = Robolectric.buildActivity(MultiEventMainActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == TAB_IDS.More) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        Fragment menu = waitFor("fragment_menu", "View profile");
        Ui.click(menu.getView(), "View profile");
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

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

    @Test
    public void myProfileShowsTheCountersAndTheBiography() {
        Fragment profile = waitFor("fragment_my_profile", "Anna Meyer", "3", "1");
        List<String> texts = Ui.texts(profile.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Followers", "Following", "Attended")));
        ProfilePagerAdapter pages = (ProfilePagerAdapter) ((FragmentUserProfile) profile).profileViews.contentPager.getAdapter();
        assertEquals(2, pages.getCount());
        // no follow or message buttons on my own profile
        assertFalse(texts.toString(), texts.contains("Follow"));
    }
}
