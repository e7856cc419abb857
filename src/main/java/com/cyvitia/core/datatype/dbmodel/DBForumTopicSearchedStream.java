package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ForumTopicSearchedStream" with primary key column "_id": the forum topics
 * list of a search or category filter. Deleting the topic also deletes the row.
 */
@Table(name = "ForumTopicSearchedStream", id = "_id")
public class DBForumTopicSearchedStream extends Model {

    @Column(name = "forumTopic", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBForumTopic forumTopic;

    /**
     * The searched text; null when the list was filtered by category only.
     */
    @Column(name = "searchTerm")
    public String searchTerm;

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
