package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A message of a chat. posted is its time in epoch milliseconds; userId is its sender.
 */
public class Message {

    @Expose
    @Since(1.0)
    public String messageId;

    @Expose
    @Since(1.0)
    public String chatId;

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String body;

    @Expose
    @Since(1.0)
    public long posted;
}
