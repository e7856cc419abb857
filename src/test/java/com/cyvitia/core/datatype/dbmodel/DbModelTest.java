/*
 * Robolectric test of the ActiveAndroid finders that the results sync relies on. It saves a home
 * side with one scorer and a result that links that side. It then finds the result again by result
 * id, the side by result id and team name, and the scorer through the side's map keyed by player
 * and minute.
 */
package com.cyvitia.core.datatype.dbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The model's own finders the results sync rests on: a result by its id, a side by result and
 * team, and a side's scorers through their foreign key, by player and minute.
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
    public void aResultIsFoundAgainByIdWithItsSidesByTeamAndTheirScorersByPlayerAndMinute() {
        DBMatchResult home = new DBMatchResult();
        home.resultId = 7;
        home.teamName = "Reds";
        DBScorer scorer = new DBScorer();
        // The scorer's foreign key points to the home side, which is how the side's scorers are
        // found again.
        scorer.matchResult = home;
        scorer.playerName = "Ann";
        scorer.time = 23;
        // The key pairs the player's name with the minute.
        home.getScorers().put(new DBMatchResult.Key("Ann", 23), scorer);
        scorer.Save();
        DBResults result = new DBResults();
        result.resultId = 7;
        result.dateStart = new Date();
        result.home = home;
        // Only the result needs its date and home side set for this lookup.
        result.Save();

        DBResults stored = DBResults.loadByResultId(7);
        // The side is found by its result id and team name and must be the same row as home.
        assertEquals(home.getId(), DBMatchResult.loadMatchResult(7, "Reds").getId());
        // A newly built Key("Ann", 23) finds the stored scorer, so keys match by value.
        assertEquals(scorer.getId(), stored.home.getScorers().get(new DBMatchResult.Key("Ann", 23)).getId());
        // A team with no side in result 7 gives null.
        assertNull(DBMatchResult.loadMatchResult(7, "Blues"));
    }
}
