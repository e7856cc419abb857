package com.cyvitia.core.datatype.dbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;
import com.cyvitia.core.datatype.jsonmodel.Poll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

/**
 * The storage rules the jobs rest on: Save() stores unsaved referenced rows first, rows are found
 * again by their server ids, the custom columns survive a reload, and scorers are read back per
 * side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbModelTest {

    @Before
    public void openDatabase() {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .addTypeSerializers(TypeUriMapSerializer.class, PollAnswersSerializer.class)
                .create());
    }

    @Test
    public void postSavedWithNewAuthorAndEventIsFoundAgain() {
        DBEvent event = new DBEvent();
        event.cyvitiaEventId = "e1";
        event.venue = new DBVenue();
        event.venue.cyvitiaVenueId = "v1";
        event.venue.city = "Leeds";
        DBUser author = new DBUser();
        author.cyvitiaUserId = "u1";
        author.setIamFollowing(true);
        DBPost post = new DBPost();
        post.cyvitiaPostId = "p1";
        post.event = event;
        post.user = author;
        post.type = DBPost.TYPE.photo;
        post.shortUrls = new TypeUriMap(Collections.singletonMap("cust", Uri.parse("http://s.example/p1")));
        post.Save();

        DBPost stored = DBPost.loadByCyvitiaId("p1");
        assertEquals("u1", stored.user.cyvitiaUserId);
        assertEquals("Leeds", stored.event.venue.city);
        assertEquals(DBPost.TYPE.photo, stored.type);
        assertEquals(Uri.parse("http://s.example/p1"), stored.shortUrls.get("cust"));
        assertFalse(stored.isLiked());
        // The followees stream selects posts by the author's following bit.
        assertEquals(1, new Select().from(DBPost.class).innerJoin(DBUser.class).on("Post.user = User._id")
                .where("Post.event = ? and (User.flags&?)!=0", stored.event.getId(), 1).count());
        assertTrue(DBUser.loadByCyvitiaId("u1").amIFollowing());
        assertNull(DBUser.loadByCyvitiaId("u2"));
    }

    @Test
    public void pollAnswersAndScorersSurviveAReload() {
        DBPoll poll = new DBPoll();
        poll.cyvitiaPollId = "q1";
        poll.answers = new Poll.Answers[] { new Poll.Answers(), new Poll.Answers() };
        poll.answers[0].text = "Yes";
        poll.answers[0].votes = 3;
        poll.answers[1].text = "No";
        poll.Save();
        DBPoll storedPoll = DBPoll.loadByCyvitiaId("q1");
        assertEquals(-1, storedPoll.myAnswer);
        assertEquals("No", storedPoll.answers[1].text);
        assertEquals(3, storedPoll.answers[0].votes);

        DBMatchResult home = new DBMatchResult();
        home.resultId = 7;
        home.teamName = "Reds";
        DBScorer scorer = new DBScorer();
        scorer.matchResult = home;
        scorer.playerName = "Ann";
        scorer.time = 23;
        home.getScoreres().put(new DBMatchResult.Key("Ann", 23), scorer);
        scorer.Save();
        DBResults result = new DBResults();
        result.resultId = 7;
        result.dateStart = new Date();
        result.home = home;
        result.Save();

        DBResults stored = DBResults.loadByResultId(7);
        assertNotNull(stored.home.getId());
        assertEquals(home.getId(), DBMatchResult.loadMatchResult(7, "Reds").getId());
        assertEquals(scorer.getId(), stored.home.getScoreres().get(new DBMatchResult.Key("Ann", 23)).getId());
        assertNull(DBMatchResult.loadMatchResult(7, "Blues"));
    }
}
