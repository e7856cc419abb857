package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "PastEvent" with primary key column "_id": the past events list, one row per
 * event and filter. Deleting the event also deletes the row.
 */
@Table(name = "PastEvent", id = "_id")
public class DBPastEvent extends Model {

    @Column(name = "event", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBEvent event;

    /**
     * The category filter the event was listed under; null when the list was not filtered by
     * category.
     */
    @Column(name = "category", onDelete = Column.ForeignKeyAction.CASCADE)
    public DBEventCategory category;

    /**
     * The venue filter the event was listed under; null when the list was not filtered by venue.
     */
    @Column(name = "venue", onDelete = Column.ForeignKeyAction.CASCADE)
    public DBVenue venue;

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

        if( this.category != null ) {
            if( this.category.getId() == null ) {
                this.category.Save();
            }
        }

        if( this.venue != null ) {
            if( this.venue.getId() == null ) {
                this.venue.Save();
            }
        }

        save();
    }

}
