package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;
import java.util.List;

/**
 * The latest stream: either one featured event or a list of events, followed by the content
 * entries. custId is the customer the stream belongs to, isLive tells whether the games are on now
 * and updated is when the server last changed the stream.
 */
public class LatestStream {

    @Expose
    @Since(1.0)
    public String custId;

    @Expose
    @Since(1.0)
    public boolean isLive;

    @Expose
    @Since(1.0)
    public Date updated;

    @Expose
    @Since(1.0)
    public Event event;

    @Expose
    @Since(1.0)
    public Event[] events;

    @Expose
    @Since(1.0)
    public List<LatestStreamContentEntry> contentList;
}
