package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;

import java.util.List;

/**
 * Captures List<EventStreamEntry> so Gson can read the element type at runtime.
 */
public final class PostListTypeToken extends TypeToken<List<EventStreamEntry>> {
}
