/*
 * Checks two CellBinder bindings under Robolectric with a plain Application: the stats line of a
 * news row and the live match card of an event. Each test inflates a row through its holder's
 * RENDERER, fills a database model by hand, binds it and reads back the resulting view state.
 */
package com.cyvitia.core.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.LayoutInflater;

import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBMatchResult;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBScorer;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.viewholder.EventCardHolder;
import com.cyvitia.core.viewholder.NewsRowHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CellBinderTest {
    private static final long MINUTE = 60 * 1000L;

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    /**
     * Serves only as the parent handed to RENDERER.create.
     */
    private final ViewGroup list = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void countsAreShortenedPastAThousandAndTimeIsShownInTheLargestWholeUnit() {
        NewsRowHolder holder = NewsRowHolder.RENDERER.create(inflater, list);
        DBNews news = new DBNews();
        news.numLikes = 1500;
        // Exactly 1000 stays unshortened, so the short form starts above a thousand: 1500 becomes
        // 1.5k.
        news.numComments = 1000;
        // 125 minutes ago shows as 2 hours, the largest whole unit, rounded down from about 2.08
        // hours.
        news.pubDate = new Date(System.currentTimeMillis() - 125 * MINUTE);

        CellBinder.bindNewsRow(holder, news);
        assertEquals("1.5k", holder.statsBar.likesText.getText().toString());
        assertEquals("1000", holder.statsBar.commentsText.getText().toString());
        assertEquals("2 hours ago", holder.statsBar.timeText.getText().toString());

        // A publication date in the future leaves the time text empty.
        news.pubDate = new Date(System.currentTimeMillis() + MINUTE);
        CellBinder.bindNewsRow(holder, news);
        assertEquals("", holder.statsBar.timeText.getText().toString());
    }

    @Test
    public void liveFirstHalfShowsTheShareOfTheHalfPassedAndKeepsHomeScorersWithoutAnAwayTeam() {
        EventCardHolder holder = EventCardHolder.RENDERER.create(inflater, list);
        DBEvent event = new DBEvent();
        long now = System.currentTimeMillis();
        // The match spans 90 minutes from start to end, so each half is 45; at 9 minutes in, 9 /
        // 45 gives a first-half progress of 20.
        event.starts = new Date(now - 9 * MINUTE);
        event.ends = new Date(now + 81 * MINUTE);
        event.phase = Event.TYPE_PHASE.FirstHalf;
        // Only home is set and away keeps the model's default, yet the home scorers must still
        // show.
        event.home = new DBMatchResult();
        DBScorer scorer = new DBScorer();
        scorer.playerName = "Ann";
        scorer.time = 5;
        // The scorer is keyed by name and minute, and it shows as the name, a space, the minute
        // and an apostrophe.
        event.home.getScorers().put(new DBMatchResult.Key("Ann", 5), scorer);

        CellBinder.bindLiveEvent(holder, event);
        assertEquals(20, holder.matchProgress.firstHalfProgress.getProgress());
        assertEquals(0, holder.matchProgress.secondHalfProgress.getProgress());
        assertEquals(View.VISIBLE, holder.homeScorersText.getVisibility());
        assertEquals("Ann 5'", holder.homeScorersText.getText().toString());
    }
}
