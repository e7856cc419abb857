package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Date;

/**
 * A league's table as of time. Each entry is one team's row, placed by its order.
 */
public class LeagueTable {

    /**
     * Read from the JSON key "tableId".
     */
    @Expose
    @Since(1.0)
    @SerializedName("tableId")
    public String cyvitiaTableId;

    @Expose
    @Since(1.0)
    public League league;

    @Expose
    @Since(1.0)
    public Date time;

    @Expose
    @Since(1.0)
    public TableEntry[] tables;

    /**
     * One team's row. The figures stay Long.MIN_VALUE when missing from the reply, which shows as
     * a blank cell.
     */
    public static class TableEntry {

        @Expose
        @Since(1.0)
        public long order;

        @Expose
        @Since(1.0)
        public String teamId;

        @Expose
        @Since(1.0)
        public String name;

        @Expose
        @Since(1.0)
        public long played = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public long goalDiff = Long.MIN_VALUE;

        @Expose
        @Since(1.0)
        public long points = Long.MIN_VALUE;
    }
}
