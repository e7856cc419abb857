package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the JSON objects whose payload class depends on a tag beside it:
 * <ul>
 * <li>EventStreamEntry and LatestStreamContentEntry: {"stream_type": "...", "contentEntry": {...}}</li>
 * <li>Notification: {"type": "...", "targets": {...}, ...}</li>
 * </ul>
 * The object is first read field by field as usual; then the payload is read again as the class
 * its tag names. An object whose tag is missing or unknown to the app reads as null: the lists
 * these objects come in skip null entries. Writing is the usual field-by-field form, so what is
 * written reads back the same.
 */
public final class TaggedContentAdapterFactory implements TypeAdapterFactory {

    /**
     * The tagged types whose plain adapter is being looked up on this thread. While a type is in
     * here this factory steps aside, so the lookup reaches Gson's own field-by-field adapter
     * instead of this factory again.
     */
    private static final ThreadLocal<Set<Class<?>>> lookingUp = new ThreadLocal<Set<Class<?>>>() {
        @Override
        protected Set<Class<?>> initialValue() {
            return new HashSet<Class<?>>();
        }
    };

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        final String payloadKey;
        if (rawType == EventStreamEntry.class || rawType == LatestStreamContentEntry.class) {
            payloadKey = "contentEntry";
        } else if (rawType == Notification.class) {
            payloadKey = "targets";
        } else {
            return null;
        }

        final Set<Class<?>> current = lookingUp.get();
        if (!current.add(rawType)) {
            return null;
        }
        final TypeAdapter<T> plain;
        try {
            plain = gson.getDelegateAdapter(this, type);
        } finally {
            current.remove(rawType);
        }
        final TypeAdapter<JsonElement> treeAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(final JsonWriter out, final T value) throws IOException {
                plain.write(out, value);
            }

            @Override
            public T read(final JsonReader in) throws IOException {
                final JsonElement tree = treeAdapter.read(in);
                if (tree == null || tree.isJsonNull()) {
                    return null;
                }
                final T value = plain.fromJsonTree(tree);
                final JsonElement payload = ((JsonObject) tree).get(payloadKey);
                return readPayload(gson, value, payload == null || payload.isJsonNull() ? null : payload)
                        ? value : null;
            }
        };
    }

    /**
     * Replaces the payload read as the declared field type by the payload read as the class the
     * tag names. Returns false when the tag names no class.
     */
    private static boolean readPayload(final Gson gson, final Object value, final JsonElement payload) {
        final Class<?> payloadClass;
        if (value instanceof EventStreamEntry) {
            final EventStreamEntry entry = (EventStreamEntry) value;
            payloadClass = entryClassOf(entry.stream_type);
            entry.contentEntry = payload == null || payloadClass == null
                    ? null : (ContentEntryBase) gson.fromJson(payload, payloadClass);
        } else if (value instanceof LatestStreamContentEntry) {
            final LatestStreamContentEntry entry = (LatestStreamContentEntry) value;
            payloadClass = entryClassOf(entry.stream_type);
            entry.contentEntry = payload == null || payloadClass == null
                    ? null : (ContentEntryBase) gson.fromJson(payload, payloadClass);
        } else {
            final Notification notification = (Notification) value;
            payloadClass = targetClassOf(notification.type);
            notification.targets = payload == null || payloadClass == null ? null : gson.fromJson(payload, payloadClass);
        }
        return payloadClass != null;
    }

    private static Class<? extends ContentEntryBase> entryClassOf(final EventStreamEntry.STREAM_TYPE type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case commentary:
                return Commentary.class;
            case timed:
                return TimedCommentary.class;
            case news:
                return News.class;
            case photo:
            case text:
                return Post.class;
            default:
                return null;
        }
    }

    private static Class<? extends ContentEntryBase> entryClassOf(final LatestStreamContentEntry.STREAM_TYPE type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case news:
                return News.class;
            case poll:
                return Poll.class;
            case commentary:
                return Commentary.class;
            case timed:
                return TimedCommentary.class;
            case post:
                return Post.class;
            default:
                return null;
        }
    }

    private static Class<?> targetClassOf(final Notification.TYPE type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case event:
                return Notification.TargetEvent.class;
            case user:
                return Notification.TargetUser.class;
            case news:
                return Notification.TargetNews.class;
            case post:
                return Notification.TargetPost.class;
            default:
                return null;
        }
    }
}
