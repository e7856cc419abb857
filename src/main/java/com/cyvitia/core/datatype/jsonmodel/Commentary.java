/*
 * Holds one commentary's id, its event, its text and its creation time. Gson fills it as the
 * content entry of a stream entry tagged commentary.
 */
package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A commentary line posted to an event's stream.
 */
public class Commentary extends ContentEntryBase {

    @Expose
    @Since(1.0)
    public String postId;

    @Expose
    @Since(1.0)
    public String eventId;

    @Expose
    @Since(1.0)
    public String text;

    @Expose
    @Since(1.0)
    public Date created;
}
