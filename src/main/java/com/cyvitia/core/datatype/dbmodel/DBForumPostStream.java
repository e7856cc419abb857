package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ForumPostStream" with primary key column "_id": the replies shown under a
 * forum topic. Deleting the topic or the post also deletes the row.
 */
@Table(name = "ForumPostStream", id = "_id")
public class DBForumPostStream extends Model {

    /**
     * Stored by name: standard for replies from the server, outbox for the user's own replies
     * waiting to be sent.
     */
    public enum TYPE {
        standard, outbox
    }

    @Column(name = "forumTopic", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBForumTopic forumTopic;

    @Column(name = "forumPost", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBForumPost forumPost;

    @Column(name = "postType")
    public TYPE postType;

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
