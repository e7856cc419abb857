package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * What login and registration return: the user's id and name, and the authtoken/authsecret pair
 * the session token is derived from.
 */
public class AuthReplyBase {

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String authtoken;

    @Expose
    @Since(1.0)
    public String authsecret;

    @Expose
    @Since(1.0)
    public String email;

    @Expose
    @Since(1.0)
    public String firstName;

    @Expose
    @Since(1.0)
    public String lastName;
}
