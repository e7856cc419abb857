package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * Payload holding only the target news id. It is null when the key is absent.
 */
public class Notification$TargetNews {

    /**
     * The target news Id
     */
    @Expose
    @Since(1.0)
    public String newsId;
}
