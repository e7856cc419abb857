package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * ActiveAndroid table "OutboxPost" with primary key column "_id": a post the user wrote that is waiting
 * to be sent. cyvitiaPostId is set once the server has given the post an id.
 */
@Table(name = "OutboxPost", id = "_id")
public class DBOutboxPost extends Model {

    @Column(name = "cyvitiaPostId")
    public String cyvitiaPostId;

    @Column(name = "event")
    public DBEvent event;

    @Column(name = "user")
    public DBUser user;

    @Column(name = "text")
    public String text;

    /**
     * The local image to upload; null for a text post.
     */
    @Column(name = "photo")
    public Uri photo;

    @Column(name = "created")
    public Date created;

    /**
     * Bit set: 2 to be sent, 4 photo uploaded, 8 and 16 to be dropped, 32 sent. The outbox lists
     * rows with 2 and without 32.
     */
    @Column(name = "flags")
    public int flags;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "shortUrls")
    public TypeUriMap shortUrls;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.event != null ) {
            if( this.event.getId() == null ) {
                this.event.Save();
            }
        }

        if( this.user != null ) {
            if( this.user.getId() == null ) {
                this.user.Save();
            }
        }

        save();
    }

}
