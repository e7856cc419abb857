package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "NewsStream" with primary key column "_id": the news list, one row per shown
 * news item.
 */
@Table(name = "NewsStream", id = "_id")
public class DBNewsStream extends Model {

    @Column(name = "news", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBNews news;

    /**
     * Saves referenced rows that have no id yet before this row, so that the foreign-key columns
     * get a row id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.news != null ) {
            if( this.news.getId() == null ) {
                this.news.Save();
            }
        }

        save();
    }

}
