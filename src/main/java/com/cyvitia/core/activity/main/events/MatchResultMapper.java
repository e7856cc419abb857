/*
 * Merges a parsed MatchResult into a DBMatchResult, including its cards and scorers.
 * toDbMatchResult uses the given record when there is one. Otherwise it loads the record by result
 * id and team name, or builds a new one. It then copies image, score and standing and passes the
 * record to saveCards and saveScorers. Those two match child rows by player name and time, so
 * importing the same result again updates rows instead of adding new ones. Each child row is
 * saved, but the result record itself is not saved here.
 */
package com.cyvitia.core.activity.main.events;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.datatype.dbmodel.DBCard;
import com.cyvitia.core.datatype.dbmodel.DBMatchResult;
import com.cyvitia.core.datatype.dbmodel.DBScorer;
import com.cyvitia.core.datatype.jsonmodel.MatchResult;
import com.cyvitia.core.util.AppUtils;

public class MatchResultMapper {

    private static final String TAG = MatchResultMapper.class.getName();

    public static DBMatchResult toDbMatchResult(final long resultId, final MatchResult mr, DBMatchResult dbResult, final Uri mediaUri) {
        if(dbResult == null) {
            // Without a team name the lookup key is incomplete, so the method logs an error and
            // returns null.
            if(TextUtils.isEmpty(mr.teamName)) {
                Crashlytics.log(Log.ERROR, TAG, "Team name hasn't been specified for match resultId: " + resultId);
                return dbResult;
            }

            dbResult = DBMatchResult.loadMatchResult(resultId, mr.teamName);
        }

        if (dbResult == null) {
            dbResult = new DBMatchResult();
            dbResult.resultId = resultId;
            dbResult.teamName = mr.teamName;
            // The team id is copied only when positive and only into a newly created record.
            if (mr.teamId > 0) {
                dbResult.teamId = mr.teamId;
            }
        }

        // Writes the trimmed value back into the input object.
        mr.image = AppUtils.trimOrNull(mr.image);
        // The stored image is the media URI's string followed directly by the image path, with no
        // separator added.
        if (!TextUtils.isEmpty(mr.image))
            dbResult.image = mediaUri.toString() + mr.image;

        dbResult.score = mr.score;
        dbResult.standing = mr.standing;

        // Cards are saved before scorers. Both keep a back-reference to dbResult.
        saveCards(mr.cards, dbResult);
        saveScorers(mr.scorers, dbResult);

        return dbResult;
    }

    private static void saveScorers(final MatchResult.Scorer[] scorers, final DBMatchResult dbMatchResult) {
        if (scorers != null) {
            for (final MatchResult.Scorer scorer : scorers) {
                // Rows without a player name are skipped before a key is built from that name.
                if(TextUtils.isEmpty(scorer.playerName))
                    continue; // eliminate invalid scorers data
                final DBMatchResult.Key key = new DBMatchResult.Key(scorer.playerName, scorer.time);
                DBScorer dbScorer = dbMatchResult.getScorers().get(key);
                if (dbScorer == null) {
                    dbScorer = new DBScorer();
                    dbScorer.matchResult = dbMatchResult;
                    dbMatchResult.getScorers().put(key, dbScorer);
                }
                // Long.MIN_VALUE means the field was absent, so the stored value is kept. A time
                // of MIN_VALUE still forms part of the key.
                if (scorer.period != Long.MIN_VALUE)
                    dbScorer.period = scorer.period;
                if (scorer.teamId != Long.MIN_VALUE)
                    dbScorer.teamId = scorer.teamId;
                if (scorer.time != Long.MIN_VALUE)
                    dbScorer.time = scorer.time;
                if (!TextUtils.isEmpty(scorer.playerName))
                    dbScorer.playerName = scorer.playerName;
                if (!TextUtils.isEmpty(scorer.type))
                    dbScorer.type = scorer.type;
                dbScorer.Save();
            }
        }
    }

    private static void saveCards(final MatchResult.Card[] cards, final DBMatchResult dbMatchResult) {
        if (cards != null) {
            for (final MatchResult.Card card : cards) {
                // Unlike scorers, cards are keyed even when the player name is empty. Such cards
                // share a key whenever their times match.
                final DBMatchResult.Key key = new DBMatchResult.Key(card.playerName, card.time);
                DBCard dbCard = dbMatchResult.getCards().get(key);
                if (dbCard == null) {
                    dbCard = new DBCard();
                    dbCard.matchResult = dbMatchResult;
                    dbMatchResult.getCards().put(key, dbCard);
                }
                // Empty strings and Long.MIN_VALUE leave existing values in place, as they do for
                // scorers.
                if (!TextUtils.isEmpty(card.playerName))
                    dbCard.playerName = card.playerName;
                if (card.time != Long.MIN_VALUE)
                    dbCard.time = card.time;
                if (!TextUtils.isEmpty(card.type))
                    dbCard.type = card.type;
                dbCard.Save();
            }
        }
    }
}
