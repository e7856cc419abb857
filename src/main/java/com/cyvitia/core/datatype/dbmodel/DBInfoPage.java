package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "InfoPage" with primary key column "_id".
 * Rows are found by cyvitiaInfoPageId, which must be present and can appear only once.
 */
@Table(name = "InfoPage", id = "_id")
public class DBInfoPage extends Model {

    @Column(name = "cyvitiaInfoPageId", unique = true, index = true, notNull = true)
    public String cyvitiaInfoPageId;

    @Column(name = "title")
    public String title;

    @Column(name = "text")
    public String text;

    @Column(name = "imageUri")
    public Uri imageUri;

    /**
     * The full page; empty until it has been fetched.
     */
    @Column(name = "html")
    public String html;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBInfoPage loadByCyvitiaId(String cyvitiaId){
        return (DBInfoPage) new Select().from(DBInfoPage.class).where("cyvitiaInfoPageId = ?", cyvitiaId).executeSingle();
    }

}
