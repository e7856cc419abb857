/*
 * Gson model of one event as the server sends it. The @Expose and @Since(1.0) marks take effect
 * only when the Gson instance is built to honour them. SerializedName supplies the JSON key
 * wherever it differs from the field name. The nested TYPE and TYPE_PHASE enums are also the
 * column types DBEvent stores.
 */
package com.cyvitia.core.datatype.jsonmodel;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Date;
import java.util.Map;

public class Event extends ContentEntryBase {

    @Expose
    @Since(1.0)
    public String eventId;

    /**
     * Read from the JSON key extId, not resultId.
     */
    @Expose
    @Since(1.0)
    @SerializedName("extId")
    public String resultId;

    @Expose
    @Since(1.0)
    public String name;

    @Expose
    @Since(1.0)
    @SerializedName("type")
    public TYPE eventType;

    /**
     * Description
     */
    @Expose
    @Since(1.0)
    public String desc;

    /**
     * Location as a float array; nothing here checks its length.
     */
    @Expose
    @Since(1.0)
    public float[] loc;

    @Expose
    @Since(1.0)
    public int radius;

    @Expose
    @Since(1.0)
    public Uri ticketUrl;

    @Expose
    @Since(1.0)
    public Uri relatedUrl;

    @Expose
    @Since(1.0)
    public Date ends;

    @Expose
    @Since(1.0)
    public Date starts;

    @Expose
    @Since(1.0)
    public Date opens;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public String wideImage;

    @Expose
    @Since(1.0)
    public Map<String, Uri> shortUrls;

    @Expose
    @Since(1.0)
    public Venue venue;

    @Expose
    @Since(1.0)
    public League league;

    @Expose
    @Since(1.0)
    @SerializedName("cancelled")
    public boolean isCancelled;

    @Expose
    @Since(1.0)
    @SerializedName("finished")
    public boolean isFinished;

    /**
     * The JSON key private is a Java keyword, so the field needs another name and SerializedName
     * maps it.
     */
    @Expose
    @Since(1.0)
    @SerializedName("private")
    public boolean isPrivate;

    @Expose
    @Since(1.0)
    @SerializedName("bookmarked")
    public boolean isBookmarked;

    @Expose
    @Since(1.0)
    public int numPosts;

    @Expose
    @Since(1.0)
    public int numCheckins;

    @Expose
    @Since(1.0)
    public int numBookmarks;

    /**
     * Event state
     */
    @Expose
    @Since(1.0)
    public TYPE_PHASE phase;

    @Expose
    @Since(1.0)
    public MatchResult home;

    @Expose
    @Since(1.0)
    public MatchResult away;

    /**
     * Event kinds, sent by constant name. "empty" is never sent: the app gives it to a placeholder
     * row created for an event it has not fetched yet. Any other kind reads as null.
     */
    public enum TYPE {
        team_on_team,
        default_no_check_in,
        empty
    }

    /**
     * The stage a match is in, sent by constant name.
     */
    public enum TYPE_PHASE {
        /**
         * Gson matches these by exact constant name, case included, and DBEvent.phase stores the
         * same name, so renaming a constant changes both the wire value and the stored one.
         */
        FirstHalf,
        HalfTime,
        SecondHalf,
        Finished
    }

}
