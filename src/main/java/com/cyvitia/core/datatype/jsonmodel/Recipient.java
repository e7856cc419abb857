package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A user the current user can message: one of the users the current user follows. followerId is
 * that user's id. userPhoto is a path relative to the media URL.
 */
public class Recipient {

    @Expose
    @Since(1.0)
    public String followerId;

    @Expose
    @Since(1.0)
    public String userName;

    @Expose
    @Since(1.0)
    public String userPhoto;
}
