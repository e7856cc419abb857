package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The league an event or a league table belongs to. id is the settings' leagueId.
 */
public class League {

    @Expose
    @Since(1.0)
    public long id;

    @Expose
    @Since(1.0)
    public String name;
}
