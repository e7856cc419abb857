package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "NotificationStream" with primary key column "_id": the notifications list,
 * one row per shown notification.
 */
@Table(name = "NotificationStream", id = "_id")
public class DBNotificationStream extends Model {

    @Column(name = "notification", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBNotification notification;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.notification != null ) {
            if( this.notification.getId() == null ) {
                this.notification.Save();
            }
        }

        save();
    }

}
