package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A commentary line tied to a minute of the match. matchEventType names what happened then
 * (goal, red_card, yellow_card, ...).
 */
public class TimedCommentary extends Commentary {

    @Expose
    @Since(1.0)
    public int postMinute;

    @Expose
    @Since(1.0)
    public String matchEventType;
}
