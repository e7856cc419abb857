package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A conversation. lastPosted is the time of its last message in epoch milliseconds, lastSummary
 * the start of that message and lastUserId its sender. users are the members of the chat.
 */
public class Chat {

    @Expose
    @Since(1.0)
    public String chatId;

    @Expose
    @Since(1.0)
    public long lastPosted;

    @Expose
    @Since(1.0)
    public String lastSummary;

    @Expose
    @Since(1.0)
    public String lastUserId;

    @Expose
    @Since(1.0)
    public ChatUser[] users;

    /**
     * A chat member. userPhoto is a path relative to the media URL.
     */
    public static class ChatUser {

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
}
