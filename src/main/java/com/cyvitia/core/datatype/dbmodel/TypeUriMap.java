package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A name to Uri map kept in one column (for example the short URLs of an event, post or forum
 * topic, keyed by customer id). TypeUriMapSerializer stores it.
 */
public class TypeUriMap {

    /**
     * Entries in the order they were given.
     */
    final Map<String, Uri> uris;

    /**
     * Copies the entries, so later changes to the given map are not seen here.
     */
    public TypeUriMap(Map<String, Uri> uris) {
        this.uris = new LinkedHashMap<String, Uri>(uris);
    }

    /**
     * Returns null when the name has no entry.
     */
    public Uri get(String name) {
        return uris.get(name);
    }

}
