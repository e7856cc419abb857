package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A user who checked in to or bookmarked an event. userPhoto is a path relative to the media URL.
 */
public class EventUser {

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String userName;

    @Expose
    @Since(1.0)
    public String userPhoto;
}
