package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "Video" with primary key column "_id".
 * Rows are found by cyvitiaVideoId, which must be present and can appear only once.
 */
@Table(name = "Video", id = "_id")
public class DBVideo extends Model {

    @Column(name = "cyvitiaVideoId", unique = true, index = true, notNull = true)
    public String cyvitiaVideoId;

    @Column(name = "title")
    public String title;

    @Column(name = "summary")
    public String summary;

    @Column(name = "image")
    public Uri image;

    /**
     * Where the video plays.
     */
    @Column(name = "url")
    public Uri url;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBVideo loadByCyvitiaId(String cyvitiaId){
        return (DBVideo) new Select().from(DBVideo.class).where("cyvitiaVideoId = ?", cyvitiaId).executeSingle();
    }

}
