package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "Results" with primary key column "_id": a match of a league, with both
 * sides. Rows are found by resultId, which can appear only once.
 */
@Table(name = "Results", id = "_id")
public class DBResults extends Model {

    @Column(name = "resultId", unique = true, index = true)
    public long resultId;

    /**
     * Deleting the referenced league row also deletes this row.
     */
    @Column(name = "league", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBLeague league;

    @Column(name = "dateStart")
    public Date dateStart;

    @Column(name = "notes")
    public String notes;

    @Column(name = "status")
    public String status;

    @Column(name = "home")
    public DBMatchResult home;

    @Column(name = "away")
    public DBMatchResult away;

    /**
     * Reads the scorers and cards of both sides into them. A side that is null is skipped.
     */
    public void cacheMatchResult() {

        cacheMatchResult(this.home);
        cacheMatchResult(this.away);

    }

    private static void cacheMatchResult(DBMatchResult matchResult) {

        if( matchResult != null ) {
            matchResult.getCards();
            matchResult.getScorers();
        }

    }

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

        if( this.home != null ) {
            if( this.home.getId() == null ) {
                this.home.Save();
            }
        }

        if( this.away != null ) {
            if( this.away.getId() == null ) {
                this.away.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBResults loadByResultId(long resultId){
        return (DBResults) new Select().from(DBResults.class).where("resultId = ?", resultId).executeSingle();
    }

}
