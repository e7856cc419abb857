package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "OutboxMessage" with primary key column "_id": a message the user wrote that is
 * waiting to be sent.
 */
@Table(name = "OutboxMessage", id = "_id")
public class DBOutboxMessage extends Model {

    @Column(name = "message", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBMessage message;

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

        if( this.message != null ) {
            if( this.message.getId() == null ) {
                this.message.Save();
            }
        }

        save();
    }

}
