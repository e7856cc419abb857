package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "EventCategory" with primary key column "_id": a category events can be
 * filtered by.
 * Rows are found by cyvitiaCategoryId, which must be present and can appear only once.
 */
@Table(name = "EventCategory", id = "_id")
public class DBEventCategory extends Model {

    @Column(name = "cyvitiaCategoryId", unique = true, index = true, notNull = true)
    public String cyvitiaCategoryId;

    @Column(name = "name")
    public String name;

    /**
     * Categories are listed by ascending weight.
     */
    @Column(name = "weight")
    public int weight;

    @Column(name = "image")
    public Uri image;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBEventCategory loadByCyvitiaId(String cyvitiaId){
        return (DBEventCategory) new Select().from(DBEventCategory.class).where("cyvitiaCategoryId = ?", cyvitiaId).executeSingle();
    }

}
