package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A user in a followers or followees list. following tells whether the current user follows this
 * user. userPhoto is a path relative to the media URL.
 */
public class ShortUser {

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String userName;

    @Expose
    @Since(1.0)
    public String userPhoto;

    @Expose
    @Since(1.0)
    public boolean following;
}
