package com.cyvitia.core.datatype;

import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

/**
 * The notifications screens post on the EventBus to make another screen show something.
 */
public final class EventBusNotifications {

    private EventBusNotifications() {
    }

    /**
     * The event lists are to show only the events of this category at this venue; a null value
     * does not filter.
     */
    public static final class EventFilter {

        public final DBEventCategory dbEventCategory;

        public final DBVenue dbVenue;

        public EventFilter(final DBEventCategory dbEventCategory, final DBVenue dbVenue) {
            this.dbEventCategory = dbEventCategory;
            this.dbVenue = dbVenue;
        }
    }

    /**
     * Open the overview of this event.
     */
    public static final class ShowEvent {

        public final DBEvent dbEvent;

        public ShowEvent(final DBEvent dbEvent) {
            this.dbEvent = dbEvent;
        }
    }

    /**
     * Open the stream of the event this post belongs to.
     */
    public static final class ShowEventPostStream {

        public final DBPost dbPost;

        public ShowEventPostStream(final DBPost dbPost) {
            this.dbPost = dbPost;
        }
    }

    /**
     * Open this post of this event's stream.
     */
    public static final class ShowPost {

        public final String postId;

        public final String eventId;

        public ShowPost(final String postId, final String eventId) {
            this.postId = postId;
            this.eventId = eventId;
        }
    }

    /**
     * Open this news article.
     */
    public static final class ShowNews {

        public final String newsId;

        public ShowNews(final String newsId) {
            this.newsId = newsId;
        }
    }

    /**
     * Open this user's profile.
     */
    public static final class ShowUserProfile {

        public final DBUser dbUser;

        public ShowUserProfile(final DBUser dbUser) {
            this.dbUser = dbUser;
        }
    }

    /**
     * Open this forum topic.
     */
    public static final class ShowForumTopic {

        public final String topicId;

        public ShowForumTopic(final String topicId) {
            this.topicId = topicId;
        }
    }

    /**
     * Open the messages of this chat.
     */
    public static final class ShowMessages {

        public final String chatId;

        public ShowMessages(final String chatId) {
            this.chatId = chatId;
        }
    }
}
