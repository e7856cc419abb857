package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.Since;

/**
 * One entry of an event stream: {"stream_type": "text", "contentEntry": {...}}. contentEntry is a
 * Commentary for commentary, a TimedCommentary for timed, a News for news and a Post for photo and
 * text.
 */
@JsonAdapter(TaggedContentAdapterFactory.class)
public class EventStreamEntry {

    public enum STREAM_TYPE {
        commentary,
        timed,
        news,
        photo,
        text
    }

    @Expose
    @Since(1.0)
    public STREAM_TYPE stream_type;

    @Expose
    @Since(1.0)
    public ContentEntryBase contentEntry;
}
