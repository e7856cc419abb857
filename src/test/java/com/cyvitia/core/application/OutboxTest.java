/*
 * Tests CyvitiaService's outbox against the test backend. signIn waits for the environment to
 * initialise, logs in through LoginService and stores the derived access token and user id. It
 * then fetches the current user, saves event e1 locally and creates the service. The tests call
 * onHandleIntent directly, so each queued or processed item is handled on the test thread before
 * the next line runs. Queued posts are kept as DBOutboxPost rows until a processing run sends or
 * drops them.
 */
package com.cyvitia.core.application;

import android.content.Intent;

import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.comment.CommentService;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.activity.startup.LoginService;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.datatype.OutboxCommentParcel;
import com.cyvitia.core.datatype.OutboxPostParcel;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;
import com.cyvitia.core.datatype.jsonmodel.LoginReply;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.datatype.jsonmodel.PostComment;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The outbox against the backend: queued posts and comments reach the server; a rejected token
 * stops the run and keeps everything, a post the server refuses (400) is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class OutboxTest {

    private Environment env;
    private String token;
    private DBEvent event;
    private CyvitiaService service;

    @Before
    public void signIn() {
        // LoginService needs the environment's settings, so the test waits until initialisation
        // has finished.
        Ui.idleUntil("the settings", () -> Application.getEnvironment().initialisationState
                == Environment.INITIALISATION_STATE.INITIALISED);
        env = Application.getEnvironment();
        LoginReply reply = LoginService.login(RuntimeEnvironment.getApplication(), env,
                "anna@example.com", "secret1", null, null, null);
        // The access token is derived from the reply's auth token and secret with
        // AppUtils.hmacSha1Hex and is reused by every later API call in these tests.
        token = AppUtils.hmacSha1Hex(reply.authtoken, reply.authsecret);
        // queuePost later reads USER_ID from these preferences.
        Application.getPreferences().put(PrefKeys.ACCESS_TOKEN, token).put(PrefKeys.USER_ID, reply.userId).commit();
        // Fetches the signed-in user so that the user exists locally before posts are queued.
        ProfileSync.fetchCurrentUser(env, token, reply.userId);
        // The event is saved so that queued posts can refer to its local row id.
        event = EventApi.loadEvent(env, token, "e1");
        event.Save();
        service = Robolectric.buildService(CyvitiaService.class).create().get();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void rejectedTokenKeepsPostsThenRefusedPostIsDroppedAndGoodOneSent() {
        // The empty post is the one the server refuses with 400. The second post is valid.
        queuePost("");
        queuePost("Great start to the games");

        // With a token the server rejects, the run stops and both queued rows remain.
        Application.getPreferences().put(PrefKeys.ACCESS_TOKEN, "not-a-session").commit();
        service.onHandleIntent(new Intent(CyvitiaService.ACTION_PROCESS_POSTS));
        assertEquals(2, new Select().from(DBOutboxPost.class).count());

        Application.getPreferences().put(PrefKeys.ACCESS_TOKEN, token).commit();
        // With the valid token the refused post is dropped and the valid one is sent, which
        // empties the queue.
        service.onHandleIntent(new Intent(CyvitiaService.ACTION_PROCESS_POSTS));
        assertEquals(0, new Select().from(DBOutboxPost.class).count());
        assertEquals(1, serverPostTexts().size());
        assertEquals("Great start to the games", serverPostTexts().get(0));
    }

    @Test
    public void queuedCommentIsSentAndTakesTheServerId() {
        // Post p1 of event e4 is fetched and saved locally so that the queued comment has a post
        // to attach to.
        EventSync.fetchPost(env, token, "e4", "p1").Save();

        // The comment parcel targets post p1 and is handled at once by the action constant c.
        service.onHandleIntent(new Intent(CyvitiaService.c).putExtra("comment",
                new OutboxCommentParcel("See you there", OutboxCommentParcel.COMMENT_TYPE.Post, "p1")));

        DBPostComment stored = new Select().from(DBPostComment.class).where("text = ?", "See you there").executeSingle();
        // After sending, the local comment row carries the id the server assigned.
        assertNotNull(stored.cyvitiaCommentId);
        boolean onServer = false;
        // Looks through the server's comments on p1 for one with both the stored id and the same
        // text.
        for (PostComment comment : CommentService.fetchComments(env, token, "p1", new Date(), 0)) {
            onServer |= stored.cyvitiaCommentId.equals(comment.commentId) && "See you there".equals(comment.text);
        }
        assertTrue(onServer);
    }

    private void queuePost(String text) {
        Intent intent = new Intent(CyvitiaService.ACTION_QUEUE_POST)
                .putExtra("post", new OutboxPostParcel(text, event.getId(), 0f, 0f, null,
                        AppPreferences.getString(PrefKeys.USER_ID)));
        service.onHandleIntent(intent);
    }

    private List<String> serverPostTexts() {
        List<String> texts = new ArrayList<String>();
        for (EventStreamEntry entry : EventApi.getEventStream(env, token, "e1", new Date(), 0)) {
            // Keeps only stream entries that are posts by u1, so other entries in e1's stream are
            // ignored.
            if (entry.contentEntry instanceof Post && "u1".equals(((Post) entry.contentEntry).userId)) {
                texts.add(((Post) entry.contentEntry).text);
            }
        }
        return texts;
    }
}
