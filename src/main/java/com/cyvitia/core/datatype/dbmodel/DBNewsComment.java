package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "NewsComment" with primary key column "_id": a comment on a news item.
 */
@Table(name = "NewsComment", id = "_id")
public class DBNewsComment extends DBCommentBase {

    /**
     * Deleting the referenced news row also deletes this row.
     */
    @Column(name = "news", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBNews news;

    /**
     * Saves a news item that has no id yet before this row, then saves as DBCommentBase does.
     */
    @Override
    public void Save(){

        if( this.news != null ) {
            if( this.news.getId() == null ) {
                this.news.Save();
            }
        }

        super.Save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBNewsComment loadByCyvitiaId(String cyvitiaId){
        return (DBNewsComment) new Select().from(DBNewsComment.class).where("cyvitiaCommentId = ?", cyvitiaId).executeSingle();
    }

}
