package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A news article. image is a path relative to the media URL. html is the full article; lists may
 * send only the summary. liked tells whether the current user likes the article.
 */
public class News extends ContentEntryBase {

    @Expose
    @Since(1.0)
    public String newsId;

    @Expose
    @Since(1.0)
    public String title;

    @Expose
    @Since(1.0)
    public String summary;

    @Expose
    @Since(1.0)
    public String html;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public Date pubDate;

    @Expose
    @Since(1.0)
    public int numComments;

    @Expose
    @Since(1.0)
    public int numLikes;

    @Expose
    @Since(1.0)
    public int numShares;

    @Expose
    @Since(1.0)
    public boolean liked;
}
