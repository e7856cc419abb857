/*
 * Four event counts read from a reply. A count missing from the JSON stays 0, the int default.
 */
package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The counters of an event.
 */
public class EventMeta {

    @Expose
    @Since(1.0)
    public int numBookmarks;

    @Expose
    @Since(1.0)
    public int numCheckins;

    @Expose
    @Since(1.0)
    public int numShares;

    @Expose
    @Since(1.0)
    public int numPosts;
}
