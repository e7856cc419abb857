package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The counters of a post or a news article.
 */
public class Meta {

    @Expose
    @Since(1.0)
    public int numComments;

    @Expose
    @Since(1.0)
    public int numLikes;

    @Expose
    @Since(1.0)
    public int numShares;
}
