package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class ServerSideSettingsReply$Ads {

    /**
     * Read from the JSON key "sharethrough-android". It is null when absent.
     */
    @Expose
    @SerializedName("sharethrough-android")
    @Since(1.0)
    public String adServerKey;
}
