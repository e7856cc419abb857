/*
 * Stores one event as a row through ActiveAndroid and reads it back by its server id. Save writes
 * any new venue, league and match-result rows before the event row, so their ids exist for this
 * row's reference columns. The int flags column packs five yes/no states as bits, each changed by
 * its own accessor without touching the other bits. Both loadByCyvitiaId and cacheMatchResult run
 * the card and scorer getters of the home and away results.
 */
package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cyvitia.core.datatype.jsonmodel.Event;

import java.util.Date;

/**
 * ActiveAndroid table "Event" with primary key column "_id". Rows are found by cyvitiaEventId,
 * which must be present and can appear only once.
 */
@Table(name = "Event", id = "_id")
public class DBEvent extends Model {

    @Column(name = "cyvitiaEventId", unique = true, index = true, notNull = true)
    public String cyvitiaEventId;

    @Column(name = "name")
    public String name;

    /**
     * ActiveAndroid stores the enum's constant name, so renaming a constant in Event.TYPE leaves
     * older rows holding a name that no longer matches.
     */
    @Column(name = "eventType")
    public Event.TYPE eventType;

    @Column(name = "desc")
    public String desc;

    @Column(name = "latitude")
    public float latitude;

    @Column(name = "longitude")
    public float longitude;

    @Column(name = "radius")
    public int radius;

    @Column(name = "ticketUrl")
    public Uri ticketUrl;

    @Column(name = "relatedUrl")
    public Uri relatedUrl;

    @Column(name = "ends")
    public Date ends;

    @Column(name = "starts")
    public Date starts;

    @Column(name = "opens")
    public Date opens;

    @Column(name = "image")
    public Uri image;

    @Column(name = "shortUrls")
    public TypeUriMap shortUrls;

    /**
     * Stored as the referenced DBVenue row's id; Save writes the venue first when it has no id
     * yet.
     */
    @Column(name = "venue")
    public DBVenue venue;

    /**
     * Bit set: 1 private, 2 cancelled, 4 bookmarked, 8 checked in, 16 finished, each handled by
     * the accessors below; for example 5 means private and bookmarked.
     */
    @Column(name = "flags")
    public int flags;

    @Column(name = "numComments")
    public int numComments;

    @Column(name = "numLikes")
    public int numLikes;

    @Column(name = "numShares")
    public int numShares;

    @Column(name = "numCheckins")
    public int numCheckins;

    @Column(name = "numBookmarks")
    public int numBookmarks;

    /**
     * The CASCADE action deletes this event row when its league row is deleted.
     */
    @Column(name = "league", onDelete = Column.ForeignKeyAction.CASCADE)
    public DBLeague league;

    @Column(name = "numPosts")
    public int numPosts;

    @Column(name = "phase")
    public Event.TYPE_PHASE phase;

    @Column(name = "wideImage")
    public Uri wideImage;

    /**
     * home and away reference DBMatchResult rows; Save writes each one only if it has no id yet.
     */
    @Column(name = "home")
    public DBMatchResult home;

    @Column(name = "away")
    public DBMatchResult away;

    public void setPrivate(boolean value) {
        if(value) {
            flags = ( flags | 1 );
        } else {
            // Clearing with & ~1 keeps every other bit: flags 7 becomes 6.
            flags = ( flags & ~1 );
        }
    }

    public boolean isBookmarked() {
        // Comparing with 4 gives the same answer as testing for nonzero, since only one bit is
        // masked.
        return ( (flags & 4) == 4 );
    }

    public void setBookmarked(boolean value) {
        if(value) {
            flags = ( flags | 4 );
        } else {
            flags = ( flags & ~4 );
        }
    }

    public boolean isCheckedIn() {
        return ( (flags & 8) == 8 );
    }

    public void setCheckedIn(boolean value) {
        if(value) {
            flags = ( flags | 8 );
        } else {
            flags = ( flags & ~8 );
        }
    }

    public boolean isCancelled() {
        return ( (flags & 2) == 2 );
    }

    public void setCancelled(boolean value) {
        if(value) {
            flags = ( flags | 2 );
        } else {
            flags = ( flags & ~2 );
        }
    }

    public void setFinished(boolean value) {

        if(value) {
            flags = ( flags | 16 );
        } else {
            flags = ( flags & ~16 );
        }

    }

    /**
     * Saves each related row that has no id yet, then this row. Related rows that already have an
     * id are not saved again, so edits to them are not written here. The order matters because
     * this row stores their ids, which exist only once they are saved.
     */
    public void Save(){

        if( this.venue != null ) {
            if( this.venue.getId() == null ) {
                this.venue.Save();
            }
        }

        if( this.league != null ) {
            if( this.league.getId() == null ) {
                this.league.Save();
            }
        }

        saveMatchResults(this.away);
        saveMatchResults(this.home);

        save();
    }

    /**
     * Runs the cards and scorers getters on home, then away, discarding what they return; a null
     * side is skipped.
     */
    public void cacheMatchResult() {

        cacheMatchResult(this.home);
        cacheMatchResult(this.away);

    }

    private void saveMatchResults(DBMatchResult matchResult) {

        if( matchResult != null ) {
            if( matchResult.getId() == null ) {
                matchResult.Save();
            }
        }

    }

    /**
     * Static so that loadByCyvitiaId can use it on the row it has just loaded.
     */
    private static void cacheMatchResult(DBMatchResult matchResult) {

        if( matchResult != null ) {
            matchResult.getCards();
            matchResult.getScorers();
        }

    }

    /**
     * Returns null when no row matches. Because cyvitiaEventId is unique, at most one row can
     * match. For a found event, the match-result getters are run before it is returned.
     */
    public static DBEvent loadByCyvitiaId(String cyvitiaId){
        DBEvent changeDBEvent = null;
        // executeSingle gives the first matching row or null; the id is bound to the ?
        // placeholder, not pasted into the SQL.
        changeDBEvent = (DBEvent) new Select().from(DBEvent.class).where("cyvitiaEventId = ?", cyvitiaId).executeSingle();
        if(changeDBEvent != null) {
            cacheMatchResult(changeDBEvent.away);
            cacheMatchResult(changeDBEvent.home);
        }

        return changeDBEvent;
    }

    @Override
    public String toString() {
        // league, numPosts, phase, home and away are not part of the string.
        return "DBEvent{" +
                "cyvitiaEventId='" + cyvitiaEventId + '\'' +
                ", name='" + name + '\'' +
                ", eventType=" + eventType +
                ", desc='" + desc + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", ticketUrl=" + ticketUrl +
                ", relatedUrl=" + relatedUrl +
                ", ends=" + ends +
                ", starts=" + starts +
                ", opens=" + opens +
                ", image=" + image +
                ", shortUrls=" + shortUrls +
                ", venue=" + venue +
                ", flags=" + flags +
                ", numComments=" + numComments +
                ", numLikes=" + numLikes +
                ", numShares=" + numShares +
                ", numCheckins=" + numCheckins +
                ", numBookmarks=" + numBookmarks +
                ", wideImage=" + wideImage +
                '}';
    }


}
