package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "ElseWhereStream" with primary key column "_id": the "results elsewhere" list
 * of an event, one row per shown result.
 */
@Table(name = "ElseWhereStream", id = "_id")
public class DBElseWhereStream extends Model {

    @Column(name = "result", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBResults result;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.result != null ) {
            if( this.result.getId() == null ) {
                this.result.Save();
            }
        }

        save();
    }

}
