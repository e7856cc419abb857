/*
 * Gson turns this into the login body. All its fields are strings, and with Gson's default
 * settings a null field is left out, so any field left unset is absent from the JSON.
 */
package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The signed JSON body of a login. password is null for a login through an external account
 * (extid/extsrc).
 */
public class LoginRequest {

    @Expose
    @Since(1.0)
    public String consumerkey;

    @Expose
    @Since(1.0)
    public String custid;

    @Expose
    @Since(1.0)
    public String devicetoken;

    @Expose
    @Since(1.0)
    public String version;

    @Expose
    @Since(1.0)
    public String email;

    @Expose
    @Since(1.0)
    public String extid;

    @Expose
    @Since(1.0)
    public String extsrc;

    @Expose
    @Since(1.0)
    public String fbtoken;

    @Expose
    @Since(1.0)
    public String mode;

    /**
     * For an external-account login this stays null, so with default Gson settings no password key
     * is sent.
     */
    @Expose
    @Since(1.0)
    public String password;

    @Expose
    @Since(1.0)
    public String platform;

    @Expose
    @Since(1.0)
    public String timestamp;

    @Expose
    @Since(1.0)
    public String nonce;

    /**
     * timestamp, nonce and signature are plain strings here and are written like any other field.
     */
    @Expose
    @Since(1.0)
    public String signature;
}
