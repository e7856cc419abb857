package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * One entry of a user's notifications. userId is the sender. targets is the object the
 * notification points at; its class follows type: a TargetEvent for event, TargetUser for user,
 * TargetNews for news and TargetPost for post. It is null when the key is missing or the type is
 * unknown.
 */
@JsonAdapter(TaggedContentAdapterFactory.class)
public class Notification {

    public enum TYPE {
        event,
        user,
        news,
        post
    }

    @Expose
    @Since(1.0)
    public String notificationId;

    @Expose
    @Since(1.0)
    public TYPE type;

    @Expose
    @Since(1.0)
    public Object targets;

    @Expose
    @Since(1.0)
    public String text;

    @Expose
    @Since(1.0)
    public Date updated;

    @Expose
    @Since(1.0)
    public String userId;

    /**
     * Payload holding only the target event's id. It is null when the key is absent.
     */
    public static class TargetEvent {

        /**
         * The target event Id
         */
        @Expose
        @Since(1.0)
        public String eventId;
    }

    /**
     * Payload holding only the target news id. It is null when the key is absent.
     */
    public static class TargetNews {

        /**
         * The target news Id
         */
        @Expose
        @Since(1.0)
        public String newsId;
    }

    /**
     * A post is found by its own id within its event.
     */
    public static class TargetPost {

        @Expose
        @Since(1.0)
        public String postId;

        @Expose
        @Since(1.0)
        public String eventId;
    }

    public static class TargetUser {

        @Expose
        @Since(1.0)
        public String userId;
    }
}
