package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "Message" with primary key column "_id": one message of a chat. Deleting the chat
 * also deletes the row. Rows are found by cyvitiaMessageId; a message still waiting in the outbox
 * has none.
 */
@Table(name = "Message", id = "_id")
public class DBMessage extends Model {

    @Column(name = "cyvitiaMessageId", index = true)
    public String cyvitiaMessageId;

    @Column(name = "chat", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBChat chat;

    /**
     * The sender.
     */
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

        if( this.chat != null ) {
            if( this.chat.getId() == null ) {
                this.chat.Save();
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
    public static DBMessage loadByCyvitiaId(String cyvitiaId){
        return (DBMessage) new Select().from(DBMessage.class).where("cyvitiaMessageId = ?", cyvitiaId).executeSingle();
    }

}
