package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ChatUser" with primary key column "_id": user takes part in chat.
 */
@Table(name = "ChatUser", id = "_id")
public class DBChatUser extends Model {

    @Column(name = "chat", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBChat chat;

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser user;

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

}
