package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ActiveAndroid table "MatchResult" with primary key column "_id": one side (team) of a match.
 * Rows are found by resultId and teamName. Its scorers and cards are rows of their own that point
 * at this row.
 */
@Table(name = "MatchResult", id = "_id")
public class DBMatchResult extends Model {

    /**
     * Identifies a scorer or a card within one side by player name and match minute.
     */
    public static final class Key {

        private final String player;
        private final long time;

        public Key(String player, long time) {
            this.player = player;
            this.time = time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            final Key other = (Key) o;
            return time == other.time && (player == null ? other.player == null : player.equals(other.player));
        }

        @Override
        public int hashCode() {
            return 31 * (player == null ? 0 : player.hashCode()) + (int) (time ^ (time >>> 32));
        }
    }

    @Column(name = "resultId", index = true)
    public long resultId;

    @Column(name = "teamName")
    public String teamName;

    @Column(name = "teamId")
    public long teamId;

    /**
     * The media base URL with the image path appended, as text.
     */
    @Column(name = "image")
    public String image;

    @Column(name = "score")
    public int score;

    @Column(name = "standing")
    public int standing;

    private Map<Key, DBScorer> scorers;

    private Map<Key, DBCard> cards;

    /**
     * The scorers of this side by player and minute, read from the database on the first call and
     * kept afterwards; entries put into the map are kept with it. Empty for a row that has not been
     * saved. Ordered by minute.
     */
    public Map<Key, DBScorer> getScorers() {
        if (scorers == null) {
            scorers = new LinkedHashMap<Key, DBScorer>();
            if (getId() != null) {
                final List<DBScorer> rows = new Select().from(DBScorer.class).where("matchResult = ?", getId())
                        .orderBy("time asc").execute();
                for (DBScorer scorer : rows) {
                    scorers.put(new Key(scorer.playerName, scorer.time), scorer);
                }
            }
        }
        return scorers;
    }

    /**
     * The cards of this side by player and minute, read and kept like getScorers().
     */
    public Map<Key, DBCard> getCards() {
        if (cards == null) {
            cards = new LinkedHashMap<Key, DBCard>();
            if (getId() != null) {
                final List<DBCard> rows = new Select().from(DBCard.class).where("matchResult = ?", getId())
                        .orderBy("time asc").execute();
                for (DBCard card : rows) {
                    cards.put(new Key(card.playerName, card.time), card);
                }
            }
        }
        return cards;
    }

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBMatchResult loadMatchResult(long resultId, String teamName){
        return (DBMatchResult) new Select().from(DBMatchResult.class).where("resultId = ?", resultId)
                .and("teamName = ?", teamName).executeSingle();
    }

}
