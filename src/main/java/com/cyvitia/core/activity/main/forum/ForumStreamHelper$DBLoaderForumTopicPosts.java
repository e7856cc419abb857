package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumPostStream;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a topic's posts from the local database only. The item list is built the same way as the
 * remote loader's full reload.
 */
public class ForumStreamHelper$DBLoaderForumTopicPosts extends ApiLoader {
    public static Bundle createArguments(final String topicId) {
        final Bundle args = new Bundle();
        args.putString("topic_id", topicId);
        return args;
    }

    public ForumStreamHelper$DBLoaderForumTopicPosts(final Context context, final Bundle args) {
        super(context, args);
    }

    /**
     * Returns an empty list when the topic or its first post is not cached. Otherwise it returns
     * the topic item, then a header, then the replies oldest first.
     */
    @Override
    protected final Object load() {
        List<ListItem> result = null;
        final String cyvitiaTopicId = args.getString("topic_id");
        final DBForumTopic topic = DBForumTopic.loadByCyvitiaId(cyvitiaTopicId);
        if (null == topic) {
            result = Collections.emptyList();
        } else {
            final DBForumPost topicPost = DBForumPost.loadByCyvitiaId(topic.firstPostId);
            if (null == topicPost) {
                result = Collections.emptyList();
            } else {
                // Only posts linked to this topic through stream rows are returned, sorted
                // ascending by posted.
                final List<DBForumPost> posts = new Select().from(DBForumPost.class).innerJoin(DBForumPostStream.class).on("ForumPostStream.forumPost=ForumPost._id").where("ForumPostStream.forumTopic=?", topic.getId()).orderBy("posted asc").execute();
                // The extra 2 slots are for the topic item and the replies header.
                result = new ArrayList<ListItem>(posts.size() + 2);
                result.add(new ListItem(24, topic, topicPost));
                // The header is added only when at least one reply exists.
                if (posts.size() > 0) {
                    result.add(new ListItem(18, Integer.valueOf(StringResources.replies)));
                    for (DBForumPost post : posts) {
                        result.add(new ListItem(25, post));
                    }
                }
            }
        }
        return result;
    }
}
