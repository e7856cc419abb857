package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "Follower" with primary key column "_id": follower follows followee.
 * Deleting either user also deletes the row.
 */
@Table(name = "Follower", id = "_id")
public class DBFollower extends Model {

    @Column(name = "follower", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser follower;

    @Column(name = "followee", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser followee;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.follower != null ) {
            if( this.follower.getId() == null ) {
                this.follower.Save();
            }
        }

        if( this.followee != null ) {
            if( this.followee.getId() == null ) {
                this.followee.Save();
            }
        }

        save();
    }

}
