package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A venue. Events carry it under "id", the venues list under "venueId"; either may be missing.
 */
public class Venue {

    @Expose
    @Since(1.0)
    public String id;

    @Expose
    @Since(1.0)
    public String venueId;

    @Expose
    @Since(1.0)
    public String name;

    @Expose
    @Since(1.0)
    public String addr1;

    @Expose
    @Since(1.0)
    public String addr2;

    @Expose
    @Since(1.0)
    public String city;

    @Expose
    @Since(1.0)
    public String county;

    @Expose
    @Since(1.0)
    public String country;

    @Expose
    @Since(1.0)
    public String postcode;
}
