package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A sport category events are filtered by. Categories are listed by ascending weight. image is a
 * path relative to the media URL.
 */
public class EventCategory {

    @Expose
    @Since(1.0)
    public String catId;

    @Expose
    @Since(1.0)
    public String name;

    @Expose
    @Since(1.0)
    public int weight;

    @Expose
    @Since(1.0)
    public String image;
}
