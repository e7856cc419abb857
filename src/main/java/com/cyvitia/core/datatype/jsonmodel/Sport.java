package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The sport a team plays.
 */
public class Sport {

    @Expose
    @Since(1.0)
    public String name;
}
