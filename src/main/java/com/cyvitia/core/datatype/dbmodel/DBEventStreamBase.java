package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.Date;

/**
 * The columns shared by the stream tables of an event (DBEventStream, DBEventStreamCommentary,
 * DBEventStreamFollowees, DBOfficialEventStream): one row per entry of the stream. tableId is the
 * row id in the table that entryType names. Each subclass is its own table and needs a public
 * no-argument constructor.
 */
public abstract class DBEventStreamBase extends Model {

    @Column(name = "tableId", index = true)
    public Long tableId;

    /**
     * Deleting the referenced event row also deletes this row.
     */
    @Column(name = "event", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBEvent event;

    @Column(name = "entryType")
    public DB_STREAM_ENTRY_TYPE entryType;

    /**
     * When the entry was created; streams are ordered by it.
     */
    @Column(name = "created")
    public Date created;

    /**
     * Saves an event that has no id yet before this row, so that the event column gets a row id.
     */
    public void Save(){

        if( this.event != null ) {
            if( this.event.getId() == null ) {
                this.event.Save();
            }
        }

        save();
    }

}
