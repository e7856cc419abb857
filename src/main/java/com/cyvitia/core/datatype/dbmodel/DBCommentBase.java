package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.Date;

/**
 * The columns shared by the comment tables (DBPostComment, DBNewsComment). cyvitiaCommentId is
 * the server's id; a comment still waiting in the outbox has none.
 */
public abstract class DBCommentBase extends Model {

    @Column(name = "cyvitiaCommentId", index = true)
    public String cyvitiaCommentId;

    @Column(name = "text")
    public String text;

    /**
     * The author.
     */
    @Column(name = "user")
    public DBUser user;

    @Column(name = "created")
    public Date created;

    /**
     * Saves an author that has no id yet before this row, so that the user column gets a row id.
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
