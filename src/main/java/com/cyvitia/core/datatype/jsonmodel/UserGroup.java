package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.io.Serializable;

/**
 * A group a user can belong to (athlete, volunteer, ...), offered at registration. Serializable
 * so that the list can travel in a fragment's arguments.
 */
public class UserGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @Since(1.0)
    public String groupId;

    @Expose
    @Since(1.0)
    public String name;
}
