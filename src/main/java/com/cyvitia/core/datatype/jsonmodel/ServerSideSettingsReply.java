package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

/**
 * Fields are package-private and read through the getters. Any section missing from the reply
 * comes back null, so callers must check.
 */
public class ServerSideSettingsReply {

    @Expose
    @Since(1.0)
    ServerSideSettingsReply$URLs urls;

    @Expose
    @Since(1.0)
    UserGroup[] userGroups;

    @Expose
    @Since(1.0)
    ServerSideSettingsReply$League[] leagues;

    /**
     * Read from the JSON key "ads".
     */
    @Expose
    @Since(1.0)
    @SerializedName("ads")
    ServerSideSettingsReply$Ads adsSettings;

    public ServerSideSettingsReply$URLs getUrls() {
        return urls;
    }

    public UserGroup[] getUserGroups() {
        return userGroups;
    }

    public ServerSideSettingsReply$Ads getAdsSettings() {
        return adsSettings;
    }

    public ServerSideSettingsReply$League[] getLeagues() {
        return leagues;
    }
}
