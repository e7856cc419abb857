package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "Chat" with primary key column "_id": a conversation.
 * Rows are found by cyvitiaChatId, which must be present and can appear only once.
 */
@Table(name = "Chat", id = "_id")
public class DBChat extends Model {

    @Column(name = "cyvitiaChatId", unique = true, index = true, notNull = true)
    public String cyvitiaChatId;

    /**
     * When the last message was posted.
     */
    @Column(name = "lastPosted")
    public Date lastPosted;

    /**
     * The start of the last message.
     */
    @Column(name = "lastSummary")
    public String lastSummary;

    /**
     * Who posted the last message.
     */
    @Column(name = "lastUser")
    public DBUser lastUser;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.lastUser != null ) {
            if( this.lastUser.getId() == null ) {
                this.lastUser.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBChat loadByCyvitiaId(String cyvitiaId){
        return (DBChat) new Select().from(DBChat.class).where("cyvitiaChatId = ?", cyvitiaId).executeSingle();
    }

}
