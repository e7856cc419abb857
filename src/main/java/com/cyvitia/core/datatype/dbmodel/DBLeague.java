package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "League" with primary key column "_id". Rows are found by leagueId, which
 * can appear only once.
 */
@Table(name = "League", id = "_id")
public class DBLeague extends Model {

    @Column(name = "leagueId", unique = true, index = true)
    public long leagueId;

    @Column(name = "name")
    public String name;

    /**
     * True for the league the app follows by default.
     */
    @Column(name = "main")
    public boolean main;

    public boolean isMain() {
        return main;
    }

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBLeague loadByLeagueId(long leagueId){
        return (DBLeague) new Select().from(DBLeague.class).where("leagueId = ?", leagueId).executeSingle();
    }

}
