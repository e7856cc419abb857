package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "MessageStream" with primary key column "_id": the messages shown in a chat.
 * Deleting the message also deletes the row.
 */
@Table(name = "MessageStream", id = "_id")
public class DBMessageStream extends Model {

    /**
     * Stored by name: standard for messages from the server, outbox for the user's own messages
     * waiting to be sent.
     */
    public enum TYPE {
        standard, outbox
    }

    @Column(name = "message", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBMessage message;

    @Column(name = "messageType")
    public TYPE messageType;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.message != null ) {
            if( this.message.getId() == null ) {
                this.message.Save();
            }
        }

        save();
    }

}
