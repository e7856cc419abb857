package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "TeamPlayer" with primary key column "_id": a player in a team's squad.
 * Deleting the team profile also deletes the row.
 */
@Table(name = "TeamPlayer", id = "_id")
public class DBTeamPlayer extends Model {

    @Column(name = "playerId", index = true)
    public String playerId;

    @Column(name = "teamProfile", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBTeamProfile teamProfile;

    /**
     * The squad key the player is listed under, for example "Goalkeeper".
     */
    @Column(name = "position")
    public String position;

    @Column(name = "shirt")
    public int shirt;

    @Column(name = "name")
    public String name;

    @Column(name = "image")
    public Uri image;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.teamProfile != null ) {
            if( this.teamProfile.getId() == null ) {
                this.teamProfile.Save();
            }
        }

        save();
    }

}
