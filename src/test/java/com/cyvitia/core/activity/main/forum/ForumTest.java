/*
 * Exercises the Forums tab under Robolectric against the test backend, entering it through a topic
 * push notification after signing in. Each test opens a topic with openTopicNotification and waits
 * through shown and waitFor for a visible fragment found by tag. It then acts on rows or their
 * view holders and polls the backend Store or the toasts until the result arrives.
 * FragmentPaginatedList lays its ListView out tall enough that rows far down the list get views,
 * so text lookups and clicks reach them. The controller the notification opened is shut down
 * before the backend stops after each test.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.api.TopicApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.application.TopicLikeEvent;
import com.cyvitia.core.datatype.jsonmodel.PushData;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ForumTopicDetailHolder;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.StartedService;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Forums tab as a topic notification opens it (the tab is hidden otherwise): the topics with
 * search and category filter, a topic's replies page by page, reply, like, share and report,
 * against the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ForumTest {

    /**
     * Set by openTopicNotification; it stays null in a test that opens no topic, which the
     * teardown checks.
     */
    private ActivityController<MultiEventMainActivity> controller;
    private MultiEventMainActivity main;
    /**
     * The backend's data store, read to check what the app sent to the server.
     */
    private Store store;

    @Before
    public void logIn() {
        SignIn.asUser("anna@example.com", "secret1");
        store = TestBackend.get().store();
    }

    @After
    public void stopBackend() {
        // The screen goes, so its fragments leave the (static) event bus.
        if (controller != null) {
            // Takes the activity through its shutdown in lifecycle order before the backend goes
            // down.
            controller.pause().stop().destroy();
        }
        TestBackend.stop();
    }

    /** Taps the status-bar notification of a forum topic. */
    private void openTopicNotification(String topicId) {
        // Builds a topic push payload with only its type and topic id set.
        PushData.Topic push = new PushData.Topic();
        push.type = PushData.TYPE.topic;
        push.topicId = topicId;
        // SignIn.openNotification returns the controller of the main activity the notification
        // opened, kept for teardown.
        controller = SignIn.openNotification(push);
        main = controller.get();
    }

    /** The Forums tab's screen with the tag while it shows. */
    private FragmentPaginatedList shown(String tag) {
        // The Forums tab fragment is found under the tag "Forums", and the screen inside it under
        // its own tag.
        Fragment forum = main.getSupportFragmentManager().findFragmentByTag("Forums");
        Fragment f = forum == null ? null : forum.getChildFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment is missing or not visible, so callers poll until it
        // shows; a new wrapper is built on each call.
        return f != null && f.isVisible() ? new FragmentPaginatedList(f) : null;
    }

    /** The screen once its list shows all the texts (every row of it laid out). */
    private FragmentPaginatedList waitFor(final String tag, final String... texts) {
        // The wait's description names the tag and the texts, so a failure says what was missing.
        Ui.idleUntil(tag + " showing " + String.join(", ", texts), () -> {
            FragmentPaginatedList f = shown(tag);
            return f != null && f.texts().containsAll(Arrays.asList(texts));
        });
        // Looks the screen up again to return a wrapper for the fragment that is now visible.
        return shown(tag);
    }

    private FragmentPaginatedList topics(String... texts) {
        return waitFor(":fragment_forum_topics", texts);
    }

    private FragmentPaginatedList posts(String... texts) {
        return waitFor("fragment_forum_topic", texts);
    }

    /** A list screen whose rows are all laid out, as if scrolled through. */
    private static final class FragmentPaginatedList {
        final Fragment fragment;
        final ListView list;

        FragmentPaginatedList(Fragment fragment) {
            this.fragment = fragment;
            // The list is taken from the fragment's view, so the fragment must already have one.
            this.list = (ListView) fragment.getView().findViewById(android.R.id.list);
        }

        List<String> texts() {
            // An exact 1080 by 40000 pixel measure and layout makes the ListView create views for
            // every row that fits in that height, so rows below a normal screen are included in
            // the texts.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 40000);
            return Ui.texts(fragment.getView());
        }

        /** Once the list's last page is in (no more pages asked for). */
        FragmentPaginatedList settled() {
            Ui.idleUntil("the last page", () -> {
                texts();
                android.widget.ListAdapter adapter = list.getAdapter();
                // Settled means no loader with id 2 is present and the last adapter row is not of
                // type 19; texts() runs first so the list is laid out again on each poll.
                return fragment.getLoaderManager().getLoader(2) == null
                        && ((com.cyvitia.core.ads.ListItem) adapter.getItem(adapter.getCount() - 1)).type != 19;
            });
            return this;
        }

        void tapRow(String text) {
            texts();
            View row = Ui.find(list, text);
            // Walks up from the view holding the text to the list's direct child, the row view,
            // whose position the list can report.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }

        /** The view holder of the row that shows the text. */
        <H> H holder(String text, Class<H> type) {
            texts();
            View view = Ui.find(list, text);
            // Walks up the parents until a view's view-holder tag is of the wanted type, and
            // returns that holder.
            while (!type.isInstance(view.getTag(R.id.tag_id_view_holder))) {
                view = (View) view.getParent();
            }
            return type.cast(view.getTag(R.id.tag_id_view_holder));
        }
    }

    /** Chooses the entry of the popup menu shown last. */
    private void choose(String entry) {
        // Robolectric keeps the most recently shown popup window on the application's shadow.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // Falls back to a depth-first search when the popup's list does not have the
        // android.R.id.list id.
        if (items == null) {
            items = findList(popup.getContentView());
        }
        // Laid out at 600 by 2000 pixels so the menu entries get row views before the text lookup.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 600, 2000);
        View row = Ui.find(items, entry);
        while (row.getParent() != items) {
            row = (View) row.getParent();
        }
        int position = items.getPositionForView(row);
        items.performItemClick(row, position, items.getItemIdAtPosition(position));
    }

    private static ListView findList(View view) {
        // Depth-first; returns the first ListView found, or null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean serverHasReply(String topicId, String userId, String body) {
        for (JsonObject p : store.forumPostsOf(topicId)) {
            // A reply counts only when both its body and its author id match exactly.
            if (body.equals(p.get("body").getAsString()) && userId.equals(p.get("userId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void topicsListSearchFilterAndForumNote() {
        // The t3 notification shows that topic; the home button then goes up to the topics list.
        openTopicNotification("t3");
        posts("Hello from the volunteers");
        shadowOf(main).clickMenuItem(android.R.id.home);

        final String note = main.getString(R.string.forums_get_involved);
        // settled() waits for the last page, so later checks that a topic is absent are not made
        // against a partly loaded list.
        FragmentPaginatedList topics = topics(note, "Hello from the volunteers", "Shuttle buses from the airport",
                "Best place to watch the football?").settled();

        // Search: only the topics whose title or opening post has the term.
        FragmentForumTopicsList list = (FragmentForumTopicsList) topics.fragment;
        list.searchHolder.searchView.setQuery("shuttle", true);
        // The condition needs the match present and a non-matching topic gone, so it cannot pass
        // on the unfiltered list.
        Ui.idleUntil("the search result", () -> {
            List<String> texts = shown(":fragment_forum_topics").texts();
            return texts.contains("Shuttle buses from the airport") && !texts.contains("Hello from the volunteers");
        });
        topics.settled();

        // Back to all topics, then the "Sports talk" category.
        list.searchHolder.searchView.setQuery("", false);
        topics("Hello from the volunteers", "Shuttle buses from the airport").settled();
        list.searchHolder.filterButton.performClick();
        // Ui.click taps the view in the filters container that shows this category name.
        Ui.click(list.searchHolder.filtersContainer, "Sports talk");
        Ui.idleUntil("the category's topics", () -> {
            List<String> texts = shown(":fragment_forum_topics").texts();
            return texts.contains("Best place to watch the football?") && !texts.contains("Shuttle buses from the airport");
        });
        topics.settled();

        // The note goes for good.
        topics(note).holder(note, ActionViewHolder.class).actionView.performClick();
        // Advances the main looper's clock by two seconds so that work posted with a delay of up
        // to two seconds runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.idleUntil("the note gone", () -> !shown(":fragment_forum_topics").texts().contains(note));
        // The dismissal is stored in app preferences, which is why the note must stay away after
        // the category changes back below.
        assertTrue(AppPreferences.getBoolean("hide_forum_note"));
        list.searchHolder.filterButton.performClick();
        Ui.click(list.searchHolder.filtersContainer, main.getString(R.string.forum_all_categories));
        topics("Hello from the volunteers", "Shuttle buses from the airport");
        assertFalse(shown(":fragment_forum_topics").texts().contains(note));

        // A tap on a topic opens it.
        shown(":fragment_forum_topics").tapRow("Shuttle buses from the airport");
        posts("Shuttle buses from the airport", "The shuttle runs every 20 minutes from terminal 2.");
    }

    @Test
    public void aSearchTypedWhileAPageLoadsWinsOverThatPage() {
        openTopicNotification("t3");
        posts("Hello from the volunteers");
        shadowOf(main).clickMenuItem(android.R.id.home);

        // The topics ask the server for a page; before it is in, a search is typed.
        Ui.stepUntil("a page asked for", () -> shown(":fragment_forum_topics") != null
                && shown(":fragment_forum_topics").fragment.getLoaderManager().getLoader(2) != null);
        FragmentPaginatedList topics = shown(":fragment_forum_topics");
        ((FragmentForumTopicsList) topics.fragment).searchHolder.searchView.setQuery("shuttle", true);
        Ui.idleUntil("the search result", () -> topics.texts().contains("Shuttle buses from the airport")
                && !topics.texts().contains("Hello from the volunteers"));
        // After every page is in, the unfiltered topic must still be missing, so the page fetched
        // before the search did not end up in the list.
        assertFalse(topics.settled().texts().contains("Hello from the volunteers"));
    }

    @Test
    public void searchedTopicsComeNewestFirst() {
        openTopicNotification("t3");
        posts("Hello from the volunteers");
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Waits until every page is in before searching, so no late page mixes with the search
        // result.
        final FragmentPaginatedList topics = topics("Best place to watch the football?").settled();

        ((FragmentForumTopicsList) topics.fragment).searchHolder.searchView.setQuery("from", true);
        final List<String> found = Arrays.asList("Hello from the volunteers", "Shuttle buses from the airport");
        Ui.idleUntil("the search result", () -> topics.texts().containsAll(found)
                && !topics.texts().contains("Best place to watch the football?"));
        List<String> shown = topics.settled().texts();
        // retainAll keeps the shown order of the two found titles, so the equality checks their
        // order as well as their presence.
        shown.retainAll(found);
        assertEquals(found, shown);
    }

    @Test
    public void topicNotificationOpensTheTopicWhoseRepliesComePageByPage() {
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        // Posts 30 replies to t2 straight through the API with the stored access token, before the
        // topic is opened.
        for (int i = 1; i <= 30; i++) {
            TopicApi.postReply(Application.getEnvironment(), token, "t2", "Reply " + i, new Date());
        }
        openTopicNotification("t2");
        // The first page holds 25 replies; the end of the list asks for the next.
        posts("Shuttle buses from the airport", "The shuttle runs every 20 minutes from terminal 2.",
                "Reply 1", "Reply 25", "Reply 30");
    }

    @Test
    public void replyIsQueuedSentAndShownInTheTopic() throws Exception {
        openTopicNotification("t2");
        FragmentPaginatedList topic = posts("The shuttle runs every 20 minutes from terminal 2.");
        // The send button stays hidden until the message field has text.
        View send = topic.fragment.getView().findViewById(ViewIds.buttonSendNow);
        assertEquals(View.GONE, send.getVisibility());
        Ui.type(topic.fragment.getView().findViewById(ViewIds.editTextMessage), "Thanks, very useful");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        // The app hands the reply to its service.
        assertEquals(CyvitiaService.ACTION_CREATE_POST, StartedService.runNext().getAction());
        // Both the toast and the stored post are checked, so the test fails if the reply is queued
        // but never reaches the server.
        Ui.idleUntil("the queued message", () -> main.getString(R.string.post_queued).equals(ShadowToast.getTextOfLatestToast()));
        Ui.idleUntil("the reply on the server", () -> serverHasReply("t2", "u1", "Thanks, very useful"));
        // The topic must then show the replies header and the new reply.
        posts(main.getString(R.string.replies), "Thanks, very useful");
    }

    @Test
    public void aTypedNewlineSequenceAtTheEndOfAReplyIsDroppedNotTheReply() throws Exception {
        openTopicNotification("t2");
        FragmentPaginatedList topic = posts("The shuttle runs every 20 minutes from terminal 2.");
        // The Java literal types a backslash followed by n, two characters, not a line break.
        Ui.type(topic.fragment.getView().findViewById(ViewIds.editTextMessage), "Meet me at gate C\\n");
        topic.fragment.getView().findViewById(ViewIds.buttonSendNow).performClick();

        assertEquals(CyvitiaService.ACTION_CREATE_POST, StartedService.runNext().getAction());
        // Only the exact body without the backslash and n counts, so the wait fails if the
        // sequence is kept or the reply is lost.
        Ui.idleUntil("the reply on the server", () -> serverHasReply("t2", "u1", "Meet me at gate C"));
    }

    @Test
    public void topicHeaderSaysWhoStartedIt() {
        openTopicNotification("t1");
        // The expected header is the started_by string with its surrounding whitespace trimmed,
        // then one space and the starter's full name.
        posts("Best place to watch the football?", main.getString(R.string.started_by).trim() + " Ben Okafor");
    }

    @Test
    public void likeTopic() {
        openTopicNotification("t2");
        final String like = main.getString(R.string.like);
        FragmentPaginatedList topic = posts("Shuttle buses from the airport", like);
        // The like control is reached through the topic row's ForumTopicDetailHolder and its
        // action bar.
        topic.holder("Shuttle buses from the airport", ForumTopicDetailHolder.class).actionBar.likeButton.rootView.performClick();

        Ui.idleUntil("the like on the server", () -> store.isLiked("u1", "topic", "t2"));
        // Once the server records the like, the label switches to the unlike string.
        posts("Shuttle buses from the airport", main.getString(R.string.unlike));
    }

    /** Keeps the last topic like result that the app posts. */
    public static final class TopicLikes {
        /**
         * Written by the event bus on the main thread and read by the test's polls.
         */
        TopicLikeEvent last;

        /**
         * greenrobot EventBus delivers each posted TopicLikeEvent to methods named
         * onEventMainThread on the main thread.
         */
        public void onEventMainThread(TopicLikeEvent event) {
            last = event;
        }
    }

    @Test
    public void aTopicLikeThatFailsCarriesTheStoredTopic() {
        openTopicNotification("t2");
        FragmentPaginatedList topic = posts("Shuttle buses from the airport", main.getString(R.string.like));
        final TopicLikes likes = new TopicLikes();
        // Registered before the backend stops, so the event for the failed like is not missed.
        EventBus.getDefault().register(likes);
        // With the backend stopped, the like request cannot succeed.
        TestBackend.stop();
        topic.holder("Shuttle buses from the airport", ForumTopicDetailHolder.class).actionBar.likeButton.rootView.performClick();

        Ui.idleUntil("the like's result", () -> likes.last != null);
        // Unregistered at once, since the bus is static and would otherwise keep this subscriber
        // for later tests.
        EventBus.getDefault().unregister(likes);
        assertNotNull(likes.last.error);
        assertEquals("t2", likes.last.topic.cyvitiaTopicId);
        // The event carries the stored topic, which is still not liked after the failure.
        assertFalse(likes.last.topic.isLiked());
    }

    @Test
    public void shareTopicOnTwitter() {
        openTopicNotification("t1");
        FragmentPaginatedList topic = posts("Best place to watch the football?");
        topic.holder("Best place to watch the football?", ForumTopicDetailHolder.class).actionBar.shareButton.rootView.performClick();
        // Picks the Twitter entry from the share popup.
        choose(main.getString(R.string.start_share_twitter));

        // No Twitter app here: the tweet opens on the web.
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals(main.getString(R.string.twitter_forum_topic_share_message_fmt, "Best place to watch the football?"),
                tweet.getData().getQueryParameter("text"));
        // The share must also be counted on the server exactly once.
        Ui.idleUntil("the share on the server", () -> store.shareCount("topic", "t1") == 1);
    }

    @Test
    public void reportTopicAndReply() {
        openTopicNotification("t1");
        FragmentPaginatedList topic = posts("Best place to watch the football?", "Gate A, lower rows, right behind the bench.");
        topic.holder("Best place to watch the football?", ForumTopicDetailHolder.class).actionBar.menuButton.rootView.performClick();
        // Reports the topic itself from its menu.
        choose(main.getString(R.string.forum_report));
        Ui.idleUntil("the topic's report", () -> store.reports().size() == 1);
        // reports() keeps the reports in order; the first must be of type topic.
        assertEquals("topic", store.reports().get(0).get("type").getAsString());
        Ui.idleUntil("the thanks", () -> main.getString(R.string.thank_you_report_forum_topic).equals(ShadowToast.getTextOfLatestToast()));

        // The reply's menu is reached through the CommentEntryRenderer holder of the row that
        // shows the reply text.
        topic.holder("Gate A, lower rows, right behind the bench.", com.cyvitia.core.viewholder.CommentEntryRenderer.class)
                .menuButton.performClick();
        choose(main.getString(R.string.forum_report));
        Ui.idleUntil("the reply's report", () -> store.reports().size() == 2);
        // The second report names the reply by its post id fp2.
        assertEquals("fp2", store.reports().get(1).get("postId").getAsString());
        Ui.idleUntil("the thanks", () -> main.getString(R.string.thank_you_report_forum_post).equals(ShadowToast.getTextOfLatestToast()));
    }
}
