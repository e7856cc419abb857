package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * ActiveAndroid table "Venue" with primary key column "_id". A venue the server sends without an
 * id gets a generated one (see EventSync).
 * Rows are found by cyvitiaVenueId, which must be present and can appear only once.
 */
@Table(name = "Venue", id = "_id")
public class DBVenue extends Model {

    @Column(name = "cyvitiaVenueId", unique = true, index = true, notNull = true)
    public String cyvitiaVenueId;

    @Column(name = "name")
    public String name;

    @Column(name = "addr1")
    public String addr1;

    @Column(name = "addr2")
    public String addr2;

    @Column(name = "city")
    public String city;

    @Column(name = "county")
    public String county;

    @Column(name = "country")
    public String country;

    @Column(name = "postcode")
    public String postcode;

    /**
     * Coordinates of the event the venue came with; 0 when unknown.
     */
    @Column(name = "latitude")
    public float latitude;

    @Column(name = "longitude")
    public float longitude;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBVenue loadByCyvitiaId(String cyvitiaId){
        return (DBVenue) new Select().from(DBVenue.class).where("cyvitiaVenueId = ?", cyvitiaId).executeSingle();
    }

}
