package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "CommentaryPost" with primary key column "_id": an official commentary line
 * of an event, plain or timed (tied to a match minute). Rows are found by cyvitiaPostId, which
 * must be present and can appear only once.
 */
@Table(name = "CommentaryPost", id = "_id")
public class DBCommentaryPost extends Model {

    public enum TYPE {
        Commentary, Timed
    }

    /**
     * What happened in the match at a timed commentary. Only goal, red_card and yellow_card have
     * an icon; other stands for every other match event (kick-off, substitution, ...).
     */
    public enum MATCH_TYPE {
        goal, red_card, yellow_card, other
    }

    @Column(name = "cyvitiaPostId", unique = true, index = true, notNull = true)
    public String cyvitiaPostId;

    @Column(name = "event", index = true)
    public DBEvent event;

    @Column(name = "type")
    public TYPE type;

    @Column(name = "text")
    public String text;

    @Column(name = "created")
    public Date created;

    /**
     * Set for timed commentary only, and then never null.
     */
    @Column(name = "matchEventType")
    public MATCH_TYPE matchEventType;

    /**
     * The match minute of a timed commentary.
     */
    @Column(name = "postMinute")
    public int postMinute;

    /**
     * Saves an event that has no id yet before this row, so that the event column gets a row id.
     */
    public void Save(){

        if( this.event != null ) {
            if( this.event.getId() == null ) {
                this.event.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBCommentaryPost loadByCyvitiaId(String cyvitiaId){
        return (DBCommentaryPost) new Select().from(DBCommentaryPost.class).where("cyvitiaPostId = ?", cyvitiaId).executeSingle();
    }

}
