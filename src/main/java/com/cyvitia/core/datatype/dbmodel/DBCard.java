package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "Card" with primary key column "_id": a card shown to a player of one side of
 * a match. Deleting the match result also deletes the row.
 */
@Table(name = "Card", id = "_id")
public class DBCard extends Model {

    @Column(name = "matchResult", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBMatchResult matchResult;

    @Column(name = "playerName")
    public String playerName;

    /**
     * The match minute.
     */
    @Column(name = "time")
    public long time;

    @Column(name = "type")
    public String type;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.matchResult != null ) {
            if( this.matchResult.getId() == null ) {
                this.matchResult.Save();
            }
        }

        save();
    }

}
