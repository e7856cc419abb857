package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "ForumCategory" with primary key column "_id": a category forum topics can be
 * filtered by.
 * Rows are found by cyvitiaCategoryId, which must be present and can appear only once.
 */
@Table(name = "ForumCategory", id = "_id")
public class DBForumCategory extends Model {

    @Column(name = "cyvitiaCategoryId", unique = true, index = true, notNull = true)
    public String cyvitiaCategoryId;

    @Column(name = "name")
    public String name;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBForumCategory loadByCyvitiaId(String cyvitiaId){
        return (DBForumCategory) new Select().from(DBForumCategory.class).where("cyvitiaCategoryId = ?", cyvitiaId).executeSingle();
    }

}
