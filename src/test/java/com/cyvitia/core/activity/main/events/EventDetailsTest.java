/*
 * End-to-end tests of an event's detail tabs under Robolectric against the local test backend.
 * Each test starts from the Events tab using EventsTabDriver's helpers: it picks the upcoming or
 * past page, waits for its event rows in a fixed order, opens one event and waits for its overview
 * page before switching detail tabs. postIds and rowTypes read a list's adapter directly through
 * each row's ListItem, so the checks depend on adapter data rather than on drawn views. The photo
 * test follows a post from the compose screen through two service runs to the backend's Store and
 * the local database.
 */
package com.cyvitia.core.activity.main.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.ImageSelectorActivity;
import com.cyvitia.core.activity.main.fixtures.FragmentEventOverviewList;
import com.cyvitia.core.activity.main.fixtures.FragmentEventStream;
import com.cyvitia.core.activity.post.CreatePostActivity;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.activity.main.events.testsupport.EventsTabDriver;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.StartedService;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event's detail tabs, reached from the Events tab: its stream, and a photo post from the
 * overview of a finished event through the outbox to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class EventDetailsTest extends EventsTabDriver {

    /** The post ids of the stream's post rows, in the order shown. */
    private static List<String> postIds(ListFragment stream) {
        // Rows whose data is not a DBPost, such as the event card, are skipped, so only post ids
        // are collected, in adapter order.
        List<String> ids = new ArrayList<String>();
        ListAdapter adapter = stream.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object data = ((ListItem) adapter.getItem(i)).data;
            if (data instanceof DBPost) {
                ids.add(((DBPost) data).cyvitiaPostId);
            }
        }
        return ids;
    }

    private static List<Integer> rowTypes(ListFragment list) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            // Collects every row's type code in adapter order, without interpreting it.
            types.add(((ListItem) list.getListAdapter().getItem(i)).type);
        }
        return types;
    }

    @Test
    public void streamShowsTheEventCardThenItsPostsNewestFirst() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        // Waits for all seven upcoming events in this order before opening e4, so the event rows
        // are loaded.
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e4");
        // Opening an event lands on its overview page, and the stream tab is chosen only after
        // that page appears.
        detailPage(FragmentEventOverviewList.class);

        showDetailTab(StringResources.title_fixtures_stream);
        final ListFragment stream = detailPage(FragmentEventStream.class);
        // Only the post rows are compared, in adapter order; the card at index 0 is checked
        // separately below.
        Ui.idleUntil("the posts of the match", () -> postIds(stream).equals(Arrays.asList("p1", "p2")));
        // The live match card comes first.
        assertEquals(1, ((ListItem) stream.getListAdapter().getItem(0)).type);
    }

    @Test
    public void photoPostFromAFinishedEventReachesTheServerAndItsStream() throws Exception {
        showTab(StringResources.title_fixtures_past);
        FragmentPast past = page(FragmentPast.class);
        waitForRows("the past events", past, Arrays.asList("e3", "e2", "e1"));
        openEvent(past, "e2");
        ListFragment overview = detailPage(FragmentEventOverviewList.class);

        // The full-time card's "open" button starts a photo post from the gallery.
        rowOfType(overview, 2).findViewById(R.id.openButton).performClick();
        // The button starts CreatePostActivity through the host, so the test builds that activity
        // itself from the recorded intent.
        Intent compose = shadowOf(host).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), compose.getComponent().getClassName());
        final CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, compose).setup().get();
        // Setting up the compose screen at once asks ImageSelectorActivity for a result, and the
        // test answers it instead of running the picker.
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A real 60 by 40 PNG in the cache directory stands in as the picked image and is returned
        // as a file URI.
        File photo = new File(post.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The preview becomes visible only after the picked image has loaded.
        Ui.idleUntil("the photo preview", () -> post.findViewById(R.id.imageViewPhoto).getVisibility() == android.view.View.VISIBLE);

        Ui.type(post.findViewById(R.id.editTextViewPost), "Full time at the stadium");
        post.findViewById(R.id.buttonPost).performClick();
        // Runs the next queued service start; the activity finishing marks the post as queued.
        StartedService.runNext();
        Ui.idleUntil("the queued post", post::isFinishing);
        // Opened again, the event's stream shows it as a pending outbox photo row until it is sent.
        host.onBackPressed();
        // Reopens e2 from the past page so that its stream is built again and shows the outbox
        // row.
        openEvent(page(FragmentPast.class), "e2");
        detailPage(FragmentEventOverviewList.class);
        showDetailTab(StringResources.title_fixtures_stream);
        final ListFragment stream = detailPage(FragmentEventStream.class);
        // Row type 14 is the pending outbox row named in the comment above; it must appear before
        // the second service run sends the post.
        Ui.idleUntil("the pending post", () -> rowTypes(stream).contains(14));
        StartedService.runNext();
        // After the send, the pending row must be gone and a row of type 12 present instead.
        Ui.idleUntil("the sent post", () -> !rowTypes(stream).contains(14) && rowTypes(stream).contains(12));

        List<JsonObject> posts = TestBackend.get().store().postsOf("e2");
        JsonObject sent = null;
        for (JsonObject p : posts) {
            // Finds the post by its text among all the posts the server stores for e2; if several
            // match, the last one wins.
            if ("Full time at the stadium".equals(p.get("text").getAsString())) {
                sent = p;
            }
        }
        assertNotNull(posts.toString(), sent);
        assertEquals("u1", sent.get("userId").getAsString());
        // The post's photo field must name media that the server actually stored.
        assertNotNull(TestBackend.get().store().media(sent.get("photo").getAsString()));
        // The post must also be saved locally under the id the server assigned.
        DBPost stored = DBPost.loadByCyvitiaId(sent.get("postId").getAsString());
        assertTrue(stored != null && "Full time at the stadium".equals(stored.text));
    }

    @Test
    public void followeesTabShowsOnlyPostsOfPeopleIFollowAndAMatchHasAnElsewhereTab() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e4");
        detailPage(FragmentEventOverviewList.class);

        // anna follows carla (u3, author of p1) but not ben (u2, author of p2).
        showDetailTab(StringResources.title_fixtures_followees);
        final ListFragment followees = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventStreamFollowees.class);
        // Only p1, by u3, qualifies, so ben's p2 must not appear in the followees tab.
        Ui.idleUntil("carla's post only", () -> postIds(followees).equals(Arrays.asList("p1")));

        showDetailTab(R.string.title_fixtures_elsewhere);
        ListFragment elsewhere = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentElsewhereEventList.class);
        // The first row of the elsewhere tab must carry event e4, the match being viewed.
        assertEquals("e4", ((com.cyvitia.core.datatype.dbmodel.DBEvent) ((ListItem) elsewhere.getListAdapter().getItem(0)).data).cyvitiaEventId);
    }

    @Test
    public void shareOnFacebookFromTheOverviewPostsTheEventAndTheServerCountsIt() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e4");
        ListFragment overview = detailPage(FragmentEventOverviewList.class);

        // The live card's share button offers Facebook; anna signs in to Facebook, then it posts.
        rowOfType(overview, 1).findViewById(R.id.share).performClick();
        // Ui.choose picks the Facebook entry from the share choices by its text.
        Ui.choose(host.getString(R.string.start_share_facebook));
        // The share is counted once on the server for event e4.
        Ui.idleUntil("the share on the server", () -> TestBackend.get().store().shareCount("event", "e4") == 1);
        boolean posted = false;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FacebookShare")) {
            // Any log line under the FacebookShare tag that carries the expected content
            // description is enough; |= keeps the flag true once it is set.
            posted |= log.msg.contains("contentDescription=Football: Lions v Sharks on ");
        }
        assertTrue(ShadowLog.getLogsForTag("FacebookShare").toString(), posted);
    }

    @Test
    public void officialTabShowsTheEventsOfficialPostsNewestFirst() {
        FragmentUpcoming upcoming = page(FragmentUpcoming.class);
        waitForRows("the upcoming events", upcoming, Arrays.asList("e4", "e5", "e6", "e7", "e8", "e9", "e10"));
        openEvent(upcoming, "e4");
        detailPage(FragmentEventOverviewList.class);

        // The commentary k1 and the timed k2, k3 are official; anna's friends' p1, p2 are not.
        showDetailTab(R.string.title_events_official);
        final ListFragment official = detailPage(com.cyvitia.core.activity.main.fixtures.FragmentEventOfficialStream.class);
        Ui.idleUntil("the official posts", () -> {
            List<String> ids = new ArrayList<String>();
            // Starts at 1, skipping the first row; every later row is cast to DBCommentaryPost and
            // its id collected.
            for (int i = 1; i < official.getListAdapter().getCount(); i++) {
                ids.add(((com.cyvitia.core.datatype.dbmodel.DBCommentaryPost) ((ListItem) official.getListAdapter().getItem(i)).data).cyvitiaPostId);
            }
            // Official posts only, in this order: k3, k2, k1; p1 and p2 must not appear.
            return ids.equals(Arrays.asList("k3", "k2", "k1"));
        });
    }
}
