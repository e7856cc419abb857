/*
 * Gson model of a poll's like, comment and share counts, with its answers as Poll.Answers entries.
 */
package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

public class PollMeta {

    @Expose
    @Since(1.0)
    public int numLikes;

    @Expose
    @Since(1.0)
    public int numComments;

    @Expose
    @Since(1.0)
    public int numShares;

    @Expose
    @Since(1.0)
    public Poll.Answers[] answers;

}
