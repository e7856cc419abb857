package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A poll question as the latest stream sends it. image is a path relative to the media URL.
 * myAnswer is the index of the answer the current user voted for, or -1 when the user has not
 * voted; it stays -1 when the key is missing.
 */
public class Poll extends ContentEntryBase {

    @Expose
    @Since(1.0)
    public String pollId;

    @Expose
    @Since(1.0)
    public String name;

    @Expose
    @Since(1.0)
    public String question;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public Answers[] answers;

    @Expose
    @Since(1.0)
    public int totalVotes;

    @Expose
    @Since(1.0)
    public int myAnswer = -1;

    /**
     * One poll answer. votes stays 0 when the key is missing.
     */
    public static class Answers {

            @Expose
            @Since(1.0)
            public String text;

            @Expose
            @Since(1.0)
            public int votes;

        }
}
