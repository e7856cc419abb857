/*
 * Robolectric tests that parse reply JSON with Gson into the json models, map them into
 * ActiveAndroid rows with DataTypeUtils, save them and load them again by server id. Before each
 * test ActiveAndroid is initialised with the Uri-map and poll-answer type serializers. MEDIA is
 * the base against which relative image paths are resolved.
 */
package com.cyvitia.core.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.cyvitia.core.api.NotificationListTypeToken;
import com.cyvitia.core.api.PostListTypeToken;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.PollAnswersSerializer;
import com.cyvitia.core.datatype.dbmodel.TypeUriMapSerializer;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.datatype.jsonmodel.Notification;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Replies as the server sends them become rows that can be saved and found again: the entry class
 * follows its tag, authors and categories are created by their ids, image paths get the media URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonToDbMappingTest {

    private static final Uri MEDIA = Uri.parse("http://127.0.0.1:8080/media/");

    private final Gson gson = new GsonBuilder().setVersion(1.0).create();

    @Before
    public void openDatabase() {
        // Re-initialised before each test because each test gets a fresh application.
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .addTypeSerializers(TypeUriMapSerializer.class, PollAnswersSerializer.class)
                .create());
    }

    @Test
    public void streamPostOfNewAuthorIsStoredWithMediaUrlsAndUnknownEntriesDrop() {
        // The second entry has stream_type "video" and empty content. Parsing with
        // PostListTypeToken's type yields null for it, but the list still has two elements.
        List<EventStreamEntry> entries = gson.fromJson("[{\"stream_type\":\"photo\",\"contentEntry\":{"
                + "\"postId\":\"p1\",\"eventId\":\"e1\",\"userId\":\"u1\",\"userName\":\"Ann\","
                + "\"userPhoto\":\"users/u1.jpg\",\"type\":\"photo\",\"photo\":\"posts/p1.jpg\",\"text\":\"Go!\","
                + "\"numLikes\":2,\"liked\":true}},{\"stream_type\":\"video\",\"contentEntry\":{}}]",
                new PostListTypeToken().getType());
        assertEquals(2, entries.size());
        // An entry of a type that is not handled drops to null instead of failing the whole list.
        assertNull(entries.get(1));
        Post json = (Post) entries.get(0).contentEntry;

        // The author starts with only its server id. updateUserFromJsonPost fills in the name and
        // photo from the post.
        DBUser author = new DBUser();
        author.cyvitiaUserId = json.userId;
        DataTypeUtils.updateUserFromJsonPost(MEDIA, author, json);
        DBPost post = new DBPost();
        post.cyvitiaPostId = json.postId;
        post.user = author;
        DataTypeUtils.updateFromJsonPost(MEDIA, post, json);
        post.Save();

        DBPost stored = DBPost.loadByCyvitiaId("p1");
        assertEquals(DBPost.TYPE.photo, stored.type);
        assertEquals(Uri.parse("http://127.0.0.1:8080/media/posts/p1.jpg"), stored.photo);
        // The reply's liked:true is kept as the post's liked state.
        assertTrue(stored.isLiked());
        assertEquals("Ann", stored.user.userName);
        assertEquals(Uri.parse("http://127.0.0.1:8080/media/users/u1.jpg"), stored.user.userPhoto);

        List<Notification> notifications = gson.fromJson("[{\"notificationId\":\"n1\",\"type\":\"post\","
                + "\"targets\":{\"postId\":\"p1\",\"eventId\":\"e1\"}}]", new NotificationListTypeToken().getType());
        // A notification of type "post" gets its targets as a TargetPost holding the post and
        // event ids.
        assertEquals("e1", ((Notification.TargetPost) notifications.get(0).targets).eventId);
    }

    @Test
    public void eventFlagsFollowTheReplyButCheckInStaysAndTopicSavesWithNewAuthorAndCategory() {
        Event json = gson.fromJson("{\"eventId\":\"e1\",\"name\":\"Final\",\"type\":\"team_on_team\","
                + "\"loc\":[48.2,16.4],\"image\":\"events/e1.jpg\",\"bookmarked\":true,\"cancelled\":false,"
                + "\"numCheckins\":4,\"phase\":\"HalfTime\"}", Event.class);
        DBEvent event = new DBEvent();
        // Both flags are preset to true. Cancelled follows the reply's false, while check-in stays
        // true because the reply does not override it.
        event.setCheckedIn(true);
        event.setCancelled(true);
        DataTypeUtils.populateFromJsonEvent(MEDIA, event, json);
        event.Save();
        DBEvent storedEvent = DBEvent.loadByCyvitiaId("e1");
        assertTrue(storedEvent.isBookmarked() && storedEvent.isCheckedIn());
        assertFalse(storedEvent.isCancelled());
        assertEquals(Event.TYPE.team_on_team, storedEvent.eventType);
        assertEquals(Event.TYPE_PHASE.HalfTime, storedEvent.phase);
        // loc is read as [latitude, longitude], so the second value, 16.4, is the longitude.
        assertEquals(16.4f, storedEvent.longitude, 0.001f);
        assertEquals(Uri.parse("http://127.0.0.1:8080/media/events/e1.jpg"), storedEvent.image);

        ForumTopic topic = gson.fromJson("{\"topicId\":\"t1\",\"title\":\"Tickets\",\"categoryId\":\"c9\","
                + "\"userId\":\"u7\",\"userName\":\"Bo\",\"numReplies\":3}", ForumTopic.class);
        DBForumTopic dbTopic = new DBForumTopic();
        // Here the media base comes last, unlike the other DataTypeUtils calls.
        DataTypeUtils.populateFromJsonForumTopic(dbTopic, topic, MEDIA);
        dbTopic.Save();
        DBForumTopic storedTopic = DBForumTopic.loadByCyvitiaId("t1");
        // The author u7 and the category c9 did not exist before. Saving the topic makes them
        // loadable through it.
        assertEquals("Bo", storedTopic.user.userName);
        assertEquals("c9", storedTopic.category.cyvitiaCategoryId);
        assertEquals(3, storedTopic.numReplies);
    }
}
