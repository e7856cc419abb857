package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * ActiveAndroid table "LeagueTable" with primary key column "_id": one row of a league's standings.
 * Deleting the league also deletes the row. Long.MIN_VALUE in a number column means no value.
 */
@Table(name = "LeagueTable", id = "_id")
public class DBLeagueTable extends Model {

    @Column(name = "cyvitiaTableId")
    public String cyvitiaTableId;

    @Column(name = "league", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBLeague league;

    /**
     * Rows are listed by ascending orderPos.
     */
    @Column(name = "orderPos")
    public long orderPos;

    /**
     * When the standings were made.
     */
    @Column(name = "time")
    public Date time;

    @Column(name = "teamId")
    public String teamId;

    @Column(name = "name")
    public String name;

    @Column(name = "played")
    public long played;

    @Column(name = "goalDiff")
    public long goalDiff;

    @Column(name = "points")
    public long points;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.league != null ) {
            if( this.league.getId() == null ) {
                this.league.Save();
            }
        }

        save();
    }

}
