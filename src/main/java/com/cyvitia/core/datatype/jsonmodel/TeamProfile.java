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
    public Map<String, Player[]> squad;

    @Expose
    @Since(1.0)
    public Images images;

    /**
     * A squad member. shirt is the shirt number, position the key of the squad map the player is
     * listed under, image a path relative to the media URL.
     */
    public static class Player {

        @Expose
        @Since(1.0)
        public String playerId;

        @Expose
        @Since(1.0)
        public String name;

        @Expose
        @Since(1.0)
        public int shirt;

        @Expose
        @Since(1.0)
        public String position;

        @Expose
        @Since(1.0)
        public String image;
    }

    /**
     * The team's pictures, paths relative to the media URL: its badge and its team photo.
     */
    public static class Images {

        @Expose
        @Since(1.0)
        public String logo;

        @Expose
        @Since(1.0)
        public String photo;
    }
}
