package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * An information page. The list sends title, text (a short description), image (a path relative
 * to the media URL) and weight (pages are shown by ascending weight); the single page also sends
 * html, the page itself.
 */
public class InfoPage {

    @Expose
    @Since(1.0)
    public String infoPageId;

    @Expose
    @Since(1.0)
    public String title;

    @Expose
    @Since(1.0)
    public String text;

    @Expose
    @Since(1.0)
    public String image;

    @Expose
    @Since(1.0)
    public int weight;

    @Expose
    @Since(1.0)
    public String html;
}
