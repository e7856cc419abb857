package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.util.Map;

public class TeamProfile {

    @Expose
    @Since(1.0)
    public String teamId;

    @Expose
    @Since(1.0)
    public String name;

    @Expose
    @Since(1.0)
    public Sport sport;

    /**
     * Maps each key sent by the server to an array of players. The map is null when squad is
     * absent.
     */
    @Expose
    @Since(1.0)
    public Map<String, TeamProfile$Player[]> squad;

    @Expose
    @Since(1.0)
    public TeamProfile$Images images;
}
