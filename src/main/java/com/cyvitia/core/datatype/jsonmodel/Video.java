package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A video: image is a path relative to the media URL, url is where the video plays.
 */
public class Video {

    @Expose
    @Since(1.0)
    public String videoId;

    @Expose
    @Since(1.0)
    public String title;

    @Expose
    @Since(1.0)
    public String summary;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public String url;
}
