package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "Recipient" with primary key column "_id": the users a new message can be sent
 * to.
 */
@Table(name = "Recipient", id = "_id")
public class DBRecipient extends Model {

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser user;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.user != null ) {
            if( this.user.getId() == null ) {
                this.user.Save();
            }
        }

        save();
    }

}
