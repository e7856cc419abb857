package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "User" with primary key column "_id". Rows are found by cyvitiaUserId,
 * which must be present and can appear only once.
 */
@Table(name = "User", id = "_id")
public class DBUser extends Model {

    /**
     * Stored by name; the server takes the same names.
     */
    public enum GENDER {
        male, female, unspecified
    }

    /**
     * Bit 0 of flags: the signed-in user follows this user. Queries test it as (User.flags & 1).
     */
    private static final int FLAG_FOLLOWING = 0x1;

    @Column(name = "cyvitiaUserId", unique = true, index = true, notNull = true)
    public String cyvitiaUserId;

    @Column(name = "firstName")
    public String firstName;

    @Column(name = "lastName")
    public String lastName;

    @Column(name = "userName")
    public String userName;

    @Column(name = "email")
    public String email;

    @Column(name = "userPhoto")
    public Uri userPhoto;

    @Column(name = "gender")
    public GENDER gender;

    /**
     * Markdown text; empty or null when the user has no featured biography.
     */
    @Column(name = "featuredBiog")
    public String featuredBiog;

    @Column(name = "numFollowers")
    public int numFollowers;

    @Column(name = "numFollowees")
    public int numFollowees;

    @Column(name = "numAttended")
    public int numAttended;

    /**
     * The event the user is checked in to, or null.
     */
    @Column(name = "currentEvent")
    public DBEvent currentEvent;

    @Column(name = "flags")
    public int flags;

    public boolean amIFollowing() {
        return ( (flags & FLAG_FOLLOWING) != 0 );
    }

    /**
     * Changes only the following bit and keeps the others.
     */
    public void setIamFollowing(boolean value) {
        if(value) {
            flags = ( flags | FLAG_FOLLOWING );
        } else {
            flags = ( flags & ~FLAG_FOLLOWING );
        }
    }

    /**
     * Saves a current event that has no id yet before this row, so that its column gets a row id.
     */
    public void Save(){

        if( this.currentEvent != null ) {
            if( this.currentEvent.getId() == null ) {
                this.currentEvent.Save();
            }
        }

        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBUser loadByCyvitiaId(String cyvitiaId){
        return (DBUser) new Select().from(DBUser.class).where("cyvitiaUserId = ?", cyvitiaId).executeSingle();
    }

}
