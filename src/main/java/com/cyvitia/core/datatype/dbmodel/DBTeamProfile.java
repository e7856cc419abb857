package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "TeamProfile" with primary key column "_id". Rows are found by teamId, which
 * must be present and can appear only once.
 */
@Table(name = "TeamProfile", id = "_id")
public class DBTeamProfile extends Model {

    @Column(name = "teamId", unique = true, index = true, notNull = true)
    public String teamId;

    @Column(name = "name")
    public String name;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBTeamProfile loadByTeamId(String teamId){
        return (DBTeamProfile) new Select().from(DBTeamProfile.class).where("teamId = ?", teamId).executeSingle();
    }

}
