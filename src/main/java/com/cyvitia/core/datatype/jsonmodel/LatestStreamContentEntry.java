package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.Since;

/**
 * One content entry of the latest stream: {"stream_type": "news", "weight": 3, "contentEntry":
 * {...}}. contentEntry is a News for news, a Poll for poll, a Commentary for commentary, a
 * TimedCommentary for timed and a Post for post. weight orders the entries.
 */
@JsonAdapter(TaggedContentAdapterFactory.class)
public class LatestStreamContentEntry {

    public enum STREAM_TYPE {
        news,
        poll,
        commentary,
        timed,
        post
    }

    @Expose
    @Since(1.0)
    public STREAM_TYPE stream_type;

    @Expose
    @Since(1.0)
    public int weight;

    @Expose
    @Since(1.0)
    public ContentEntryBase contentEntry;
}
