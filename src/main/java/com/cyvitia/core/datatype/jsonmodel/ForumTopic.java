package com.cyvitia.core.datatype.jsonmodel;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;
import java.util.Map;

/**
 * A forum topic: started at created by the user userId, in the category categoryId; lastPosted is
 * the time of its last reply and firstPostId the id of its opening post. liked tells whether the
 * current user likes the topic. userPhoto is a path relative to the media URL.
 */
public class ForumTopic {

    @Expose
    @Since(1.0)
    public String topicId;

    @Expose
    @Since(1.0)
    public String title;

    @Expose
    @Since(1.0)
    public String categoryId;

    @Expose
    @Since(1.0)
    public Date created;

    @Expose
    @Since(1.0)
    public Date lastPosted;

    @Expose
    @Since(1.0)
    public String firstPostId;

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
    public int numReplies;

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
