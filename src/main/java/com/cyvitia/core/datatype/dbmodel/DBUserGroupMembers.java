package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "UserGroupMembers" with primary key column "_id": user belongs to userGroup.
 */
@Table(name = "UserGroupMembers", id = "_id")
public class DBUserGroupMembers extends Model {

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser user;

    @Column(name = "userGroup", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUserGroup userGroup;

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

        if( this.userGroup != null ) {
            if( this.userGroup.getId() == null ) {
                this.userGroup.Save();
            }
        }

        save();
    }

}
