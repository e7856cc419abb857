package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;

/**
 * What the main screen does for its lists: share a post, a forum topic or a news item on Facebook or
 * Twitter.
 */
public interface ActivityCallbacks {

    void sharePostOnFacebook(DBPost post);

    void sharePostOnTwitter(DBPost post);

    void shareForumTopicOnFacebook(DBForumTopic topic);

    void shareForumTopicOnTwitter(DBForumTopic topic);

    void shareNewsOnFacebook(DBNews news);

    void shareNewsOnTwitter(DBNews news);
}
