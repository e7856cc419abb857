/*
 * ActiveAndroid stores TypeUriMap columns through these methods. serialize walks the map's entries
 * and writes each Uri as its string. deserialize rebuilds a LinkedHashMap in the key order
 * JSONObject returns and wraps it in a new TypeUriMap.
 */
package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores a TypeUriMap column as a JSON object text, for example {"cust1":"http://a.b/x"}. A null
 * Uri value is stored as JSON null and read back as null.
 */
public final class TypeUriMapSerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return TypeUriMap.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        final JSONObject json = new JSONObject();
        try {
            // Reads the package-private uris field directly, so this class must stay in
            // TypeUriMap's package.
            for (Map.Entry<String, Uri> entry : ((TypeUriMap) data).uris.entrySet()) {
                // A Uri is stored as its toString text and parsed back with Uri.parse.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue().toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot store the URI map", e);
        }
        return json.toString();
    }

    @Override
    public Object deserialize(Object data) {
        final Map<String, Uri> uris = new LinkedHashMap<String, Uri>();
        try {
            // Text that is not a JSON object throws JSONException, which is reported below
            // together with the stored text.
            final JSONObject json = new JSONObject((String) data);
            final Iterator<String> names = json.keys();
            while (names.hasNext()) {
                final String name = names.next();
                // JSON null becomes a null Uri. Any other value is read with getString, so a
                // number is read as its text.
                uris.put(name, json.isNull(name) ? null : Uri.parse(json.getString(name)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Stored URI map is not valid: " + data, e);
        }
        // The constructor copies the map again, so the map built here is not shared with the
        // result.
        return new TypeUriMap(uris);
    }
}
