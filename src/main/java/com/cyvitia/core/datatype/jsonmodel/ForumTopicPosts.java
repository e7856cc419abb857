package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A page of a forum topic: its opening post (may be null when the page is not the first) and the
 * replies of the page.
 */
public class ForumTopicPosts {

    @Expose
    @Since(1.0)
    public ForumPost forumPost;

    @Expose
    @Since(1.0)
    public ForumPost[] forumReplies;
}
