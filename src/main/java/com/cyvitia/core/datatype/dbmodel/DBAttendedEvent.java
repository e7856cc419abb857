package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "AttendedEvent" with primary key column "_id": one row per event a user
 * attended, as listed on the user's profile. Deleting the event or the user also deletes the row.
 */
@Table(name = "AttendedEvent", id = "_id")
public class DBAttendedEvent extends Model {

    @Column(name = "event", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBEvent event;

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser user;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.event != null ) {
            if( this.event.getId() == null ) {
                this.event.Save();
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
