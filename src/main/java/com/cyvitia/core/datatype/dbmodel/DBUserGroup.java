package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "UserGroup" with primary key column "_id": a group a user can say they
 * belong to (how they are involved).
 * Rows are found by cyvitiaGroupId, which must be present and can appear only once.
 */
@Table(name = "UserGroup", id = "_id")
public class DBUserGroup extends Model {

    @Column(name = "cyvitiaGroupId", unique = true, index = true, notNull = true)
    public String cyvitiaGroupId;

    @Column(name = "name")
    public String name;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBUserGroup loadByCyvitiaId(String cyvitiaId){
        return (DBUserGroup) new Select().from(DBUserGroup.class).where("cyvitiaGroupId = ?", cyvitiaId).executeSingle();
    }

}
