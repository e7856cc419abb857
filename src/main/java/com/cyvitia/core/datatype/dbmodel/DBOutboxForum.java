package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "OutboxForum" with primary key column "_id": a forum topic or reply the user wrote
 * that is waiting to be sent.
 */
@Table(name = "OutboxForum", id = "_id")
public class DBOutboxForum extends Model {

    @Column(name = "forumTopic")
    public DBForumTopic forumTopic;

    @Column(name = "forumPost")
    public DBForumPost forumPost;

    /**
     * Bit set: 1 sent. The outbox lists rows without it.
     */
    @Column(name = "flags")
    public int flags;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.forumTopic != null ) {
            if( this.forumTopic.getId() == null ) {
                this.forumTopic.Save();
            }
        }

        if( this.forumPost != null ) {
            if( this.forumPost.getId() == null ) {
                this.forumPost.Save();
            }
        }

        save();
    }

}
