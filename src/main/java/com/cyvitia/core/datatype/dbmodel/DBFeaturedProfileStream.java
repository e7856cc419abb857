package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "FeaturedProfileStream" with primary key column "_id": the featured profiles
 * list, shown by ascending weight.
 */
@Table(name = "FeaturedProfileStream", id = "_id")
public class DBFeaturedProfileStream extends Model {

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser user;

    /**
     * The role shown under the user's name.
     */
    @Column(name = "position")
    public String position;

    @Column(name = "weight")
    public int weight;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.user != null ) {
            if( this.user.getId() == null ) {
                this.user.Save();
            }
        }

        save();
    }

}
