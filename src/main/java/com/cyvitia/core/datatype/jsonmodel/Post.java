package com.cyvitia.core.datatype.jsonmodel;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;
import java.util.Map;

/**
 * A user's post to an event's stream. photo and userPhoto are paths relative to the media URL.
 * liked tells whether the current user likes the post. shortUrls maps a network name to the
 * post's short link.
 */
public class Post extends ContentEntryBase {

    public enum TYPE {
        text,
        photo
    }

    @Expose
    @Since(1.0)
    public String postId;

    @Expose
    @Since(1.0)
    public String eventId;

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
    public TYPE type;

    @Expose
    @Since(1.0)
    public String text;

    @Expose
    @Since(1.0)
    public String photo;

    @Expose
    @Since(1.0)
    public Date created;

    @Expose
    @Since(1.0)
    public int numComments;

    @Expose
    @Since(1.0)
    public int numLikes;

    @Expose
    @Since(1.0)
    public int numShares;

    @Expose
    @Since(1.0)
    public boolean liked;

    @Expose
    @Since(1.0)
    public Map<String, Uri> shortUrls;
}
