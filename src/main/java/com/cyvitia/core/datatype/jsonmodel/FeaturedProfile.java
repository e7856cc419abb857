package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A featured user: position is the user's role shown under the name (e.g. "Athlete, Swimming"),
 * weight orders the list and featuredBiog is the biography in markdown. userPhoto is a path
 * relative to the media URL.
 */
public class FeaturedProfile {

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String userName;

    @Expose
    @Since(1.0)
    public String userPhoto;

    @Expose
    @Since(1.0)
    public String featuredBiog;

    @Expose
    @Since(1.0)
    public String position;

    @Expose
    @Since(1.0)
    public int weight;
}
