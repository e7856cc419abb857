package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "VideoStream" with primary key column "_id": the videos list, one row per shown
 * video.
 */
@Table(name = "VideoStream", id = "_id")
public class DBVideoStream extends Model {

    @Column(name = "video", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBVideo video;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.video != null ) {
            if( this.video.getId() == null ) {
                this.video.Save();
            }
        }

        save();
    }

}
