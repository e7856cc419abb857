package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "Post" with primary key column "_id": a user's post in an event stream.
 * Rows are found by cyvitiaPostId, which must be present and can appear only once.
 */
@Table(name = "Post", id = "_id")
public class DBPost extends Model {

    /**
     * A photo post carries photo; a text post only text.
     */
    public enum TYPE {
        text, photo
    }

    /**
     * Bit 0 of flags: the signed-in user likes this post.
     */
    private static final int FLAG_LIKED = 0x1;

    @Column(name = "cyvitiaPostId", unique = true, index = true, notNull = true)
    public String cyvitiaPostId;

    @Column(name = "event", index = true)
    public DBEvent event;

    /**
     * The author, or null when the post names none.
     */
    @Column(name = "user")
    public DBUser user;

    @Column(name = "type")
    public TYPE type;

    @Column(name = "text")
    public String text;

    @Column(name = "photo")
    public Uri photo;

    @Column(name = "created")
    public Date created;

    @Column(name = "flags")
    public int flags;

    @Column(name = "numComments")
    public int numComments;

    @Column(name = "numLikes")
    public int numLikes;

    @Column(name = "numShares")
    public int numShares;

    @Column(name = "shortUrls")
    public TypeUriMap shortUrls;

    public boolean isLiked() {
        return ( (flags & FLAG_LIKED) != 0 );
    }

    /**
     * Saves an event or user that has no id yet before this row, so that their columns get a row
     * id. Referenced rows that already have an id are not saved again.
     */
    public void Save(){

        if( this.event != null ) {
            if( this.event.getId() == null ) {
                this.event.Save();
            }
        }

        if( this.user != null ) {
            if( this.user.getId() == null ) {
                this.user.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBPost loadByCyvitiaId(String cyvitiaId){
        return (DBPost) new Select().from(DBPost.class).where("cyvitiaPostId = ?", cyvitiaId).executeSingle();
    }

}
