package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A match of a league: when it started, its status and notes, and both teams' sides.
 */
public class Result {

    @Expose
    @Since(1.0)
    public long resultId;

    @Expose
    @Since(1.0)
    public Date dateStart;

    @Expose
    @Since(1.0)
    public String notes;

    @Expose
    @Since(1.0)
    public String status;

    @Expose
    @Since(1.0)
    public MatchResult home;

    @Expose
    @Since(1.0)
    public MatchResult away;
}
