package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ForumTopicStream" with primary key column "_id": the unfiltered forum topics
 * list. Deleting the topic also deletes the row.
 */
@Table(name = "ForumTopicStream", id = "_id")
public class DBForumTopicStream extends Model {

    /**
     * Stored by name.
     */
    public enum TYPE {
        standard
    }

    @Column(name = "forumTopic", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBForumTopic forumTopic;

    @Column(name = "topicType")
    public TYPE topicType;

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

        save();
    }

}
