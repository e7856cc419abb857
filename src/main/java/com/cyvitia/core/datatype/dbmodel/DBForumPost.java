package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "ForumPost" with primary key column "_id": the opening post or a reply of a forum
 * topic. Deleting the topic also deletes the row. Rows are found by cyvitiaPostId; a reply still
 * waiting in the outbox has none.
 */
@Table(name = "ForumPost", id = "_id")
public class DBForumPost extends Model {

    @Column(name = "cyvitiaPostId", index = true)
    public String cyvitiaPostId;

    @Column(name = "topic", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBForumTopic topic;

    @Column(name = "user")
    public DBUser user;

    @Column(name = "body")
    public String body;

    @Column(name = "posted")
    public Date posted;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.topic != null ) {
            if( this.topic.getId() == null ) {
                this.topic.Save();
            }
        }

        if( this.user != null ) {
            if( this.user.getId() == null ) {
                this.user.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBForumPost loadByCyvitiaId(String cyvitiaId){
        return (DBForumPost) new Select().from(DBForumPost.class).where("cyvitiaPostId = ?", cyvitiaId).executeSingle();
    }

}
