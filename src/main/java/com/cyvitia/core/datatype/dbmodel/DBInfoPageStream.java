package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "InfoPageStream" with primary key column "_id": the info pages list, shown by
 * ascending weight.
 */
@Table(name = "InfoPageStream", id = "_id")
public class DBInfoPageStream extends Model {

    @Column(name = "infoPage", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBInfoPage infoPage;

    @Column(name = "weight")
    public int weight;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.infoPage != null ) {
            if( this.infoPage.getId() == null ) {
                this.infoPage.Save();
            }
        }

        save();
    }

}
