package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ChatStream" with primary key column "_id": the conversations list. Deleting the
 * chat also deletes the row.
 */
@Table(name = "ChatStream", id = "_id")
public class DBChatStream extends Model {

    /**
     * Stored by name: standard for chats from the server, outbox for a chat started here and not
     * sent yet.
     */
    public enum TYPE {
        standard, outbox
    }

    @Column(name = "chat", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBChat chat;

    @Column(name = "chatType")
    public TYPE chatType;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.chat != null ) {
            if( this.chat.getId() == null ) {
                this.chat.Save();
            }
        }

        save();
    }

}
