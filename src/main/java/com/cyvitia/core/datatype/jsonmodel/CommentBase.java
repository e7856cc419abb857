package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A comment and its author. userPhoto is a path relative to the media URL.
 */
public class CommentBase {

    @Expose
    @Since(1.0)
    public String commentId;

    @Expose
    @Since(1.0)
    public String text;

    @Expose
    @Since(1.0)
    public Date created;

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
