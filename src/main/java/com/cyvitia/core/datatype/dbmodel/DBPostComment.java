package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "PostComment" with primary key column "_id": a comment on a post.
 */
@Table(name = "PostComment", id = "_id")
public class DBPostComment extends DBCommentBase {

    /**
     * Deleting the referenced post row also deletes this row.
     */
    @Column(name = "post", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBPost post;

    /**
     * Saves a post that has no id yet before this row, then saves as DBCommentBase does.
     */
    @Override
    public void Save(){

        if( this.post != null ) {
            if( this.post.getId() == null ) {
                this.post.Save();
            }
        }

        super.Save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBPostComment loadByCyvitiaId(String cyvitiaId){
        return (DBPostComment) new Select().from(DBPostComment.class).where("cyvitiaCommentId = ?", cyvitiaId).executeSingle();
    }

}
