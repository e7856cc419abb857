package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A post of a forum topic: its opening post or a reply. userPhoto is a path relative to the media
 * URL.
 */
public class ForumPost {

    @Expose
    @Since(1.0)
    public String postId;

    @Expose
    @Since(1.0)
    public String body;

    @Expose
    @Since(1.0)
    public Date posted;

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
