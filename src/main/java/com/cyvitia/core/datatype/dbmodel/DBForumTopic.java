package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * ActiveAndroid table "ForumTopic" with primary key column "_id". Rows are found by cyvitiaTopicId,
 * which must be present and can appear only once.
 */
@Table(name = "ForumTopic", id = "_id")
public class DBForumTopic extends Model {

    /**
     * Bit 0 of flags: the signed-in user likes this topic.
     */
    public static final int FLAG_LIKED = 0x1;

    @Column(name = "cyvitiaTopicId", unique = true, index = true, notNull = true)
    public String cyvitiaTopicId;

    @Column(name = "title")
    public String title;

    /**
     * Who started the topic.
     */
    @Column(name = "user")
    public DBUser user;

    @Column(name = "category")
    public DBForumCategory category;

    @Column(name = "created")
    public Date created;

    /**
     * When the last reply was posted.
     */
    @Column(name = "lastPosted")
    public Date lastPosted;

    /**
     * The cyvitia id of the topic's opening DBForumPost.
     */
    @Column(name = "firstPostId")
    public String firstPostId;

    @Column(name = "flags")
    public int flags;

    @Column(name = "numLikes")
    public int numLikes;

    @Column(name = "numReplies")
    public int numReplies;

    @Column(name = "numShares")
    public int numShares;

    @Column(name = "shortUrls")
    public TypeUriMap shortUrls;

    public boolean isLiked() {
        return ( (flags & FLAG_LIKED) != 0 );
    }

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

        if( this.category != null ) {
            if( this.category.getId() == null ) {
                this.category.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBForumTopic loadByCyvitiaId(String cyvitiaId){
        return (DBForumTopic) new Select().from(DBForumTopic.class).where("cyvitiaTopicId = ?", cyvitiaId).executeSingle();
    }

}
