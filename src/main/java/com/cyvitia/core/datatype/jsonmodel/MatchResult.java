package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * One team's side of a match: its score, its standing in the league, and the cards and scorers of
 * the match. image is a path relative to the media URL. teamId is 0 when the key is missing.
 */
public class MatchResult {

    @Expose
    @Since(1.0)
    public String teamName;

    @Expose
    @Since(1.0)
    public long teamId;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public int score;

    @Expose
    @Since(1.0)
    public int standing;

    @Expose
    @Since(1.0)
    public Card[] cards;

    @Expose
    @Since(1.0)
    public Scorer[] scorers;

    /**
     * A goal. Numbers missing from the reply stay Long.MIN_VALUE.
     */
    public static class Scorer {

        @Expose
        @Since(1.0)
        public String playerName;

        @Expose
        @Since(1.0)
        public long time = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public long period = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public long teamId = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public String type;
    }

    /**
     * A booking. time stays Long.MIN_VALUE when it is missing from the reply.
     */
    public static class Card {

        @Expose
        @Since(1.0)
        public String playerName;

        @Expose
        @Since(1.0)
        public long time = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public String type;
    }
}
