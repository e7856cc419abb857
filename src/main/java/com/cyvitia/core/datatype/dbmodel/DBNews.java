package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "News" with primary key column "_id". Rows are found by cyvitiaNewsId,
 * which must be present and can appear only once.
 */
@Table(name = "News", id = "_id")
public class DBNews extends Model {

    /**
     * Bit 0 of flags: the signed-in user likes this news item.
     */
    private static final int FLAG_LIKED = 0x1;

    @Column(name = "cyvitiaNewsId", unique = true, index = true, notNull = true)
    public String cyvitiaNewsId;

    @Column(name = "title")
    public String title;

    @Column(name = "summary")
    public String summary;

    /**
     * The article body; empty until the full item has been fetched.
     */
    @Column(name = "html")
    public String html;

    @Column(name = "image")
    public Uri image;

    @Column(name = "pubDate")
    public Date pubDate;

    @Column(name = "numComments")
    public int numComments;

    @Column(name = "numLikes")
    public int numLikes;

    @Column(name = "numShares")
    public int numShares;

    @Column(name = "flags")
    public int flags;

    public boolean isLiked() {
        return ( (flags & FLAG_LIKED) != 0 );
    }

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBNews loadByCyvitiaId(String cyvitiaId){
        return (DBNews) new Select().from(DBNews.class).where("cyvitiaNewsId = ?", cyvitiaId).executeSingle();
    }

}
