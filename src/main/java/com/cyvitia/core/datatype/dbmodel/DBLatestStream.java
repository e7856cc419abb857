package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * ActiveAndroid table "LatestStream" with primary key column "_id": one entry of the latest stream,
 * shown by ascending weight. tableId is the row id in the table that entryType names.
 */
@Table(name = "LatestStream", id = "_id")
public class DBLatestStream extends Model {

    @Column(name = "custId")
    public String custId;

    @Column(name = "isLive")
    public boolean isLive;

    @Column(name = "updated")
    public Date updated;

    @Column(name = "entryType")
    public DB_STREAM_ENTRY_TYPE entryType;

    @Column(name = "tableId")
    public Long tableId;

    @Column(name = "weight")
    public int weight;

    public void Save(){
        save();
    }

}
