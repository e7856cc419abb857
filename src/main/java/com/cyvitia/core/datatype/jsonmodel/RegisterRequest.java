package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The signed JSON body of a registration: the login fields and the new user's details. groupids is
 * a comma-separated list of group ids; gender is male, female, unspecified or "".
 */
public class RegisterRequest extends LoginRequest {

    @Expose
    @Since(1.0)
    public String agecheck;

    @Expose
    @Since(1.0)
    public String gender;

    @Expose
    @Since(1.0)
    public String firstname;

    @Expose
    @Since(1.0)
    public String lastname;

    @Expose
    @Since(1.0)
    public String groupids;

    @Expose
    @Since(1.0)
    public String role;
}
