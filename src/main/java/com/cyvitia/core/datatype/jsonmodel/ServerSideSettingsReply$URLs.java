package com.cyvitia.core.datatype.jsonmodel;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * Fields are private and only readable through the getters. Each one is null if its key is missing
 * from the reply.
 */
public class ServerSideSettingsReply$URLs {

    @Expose
    @Since(1.0)
    private Uri lp;

    @Expose
    @Since(1.0)
    private Uri media;

    @Expose
    @Since(1.0)
    private Uri api;

    @Expose
    @Since(1.0)
    private Uri auth;

    @Expose
    @Since(1.0)
    private Uri tac;

    /**
     * Returns the value of the JSON key "lp".
     */
    public Uri getLandingPage() {
        return lp;
    }

    public Uri getMedia() {
        return media;
    }

    public Uri getApi() {
        return api;
    }

    public Uri getAuth() {
        return auth;
    }

    public Uri getTac() {
        return tac;
    }
}
