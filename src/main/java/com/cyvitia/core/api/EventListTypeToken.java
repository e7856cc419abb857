package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.Event;

import java.util.List;

/**
 * Captures List<Event> so Gson can read the element type at runtime.
 */
public final class EventListTypeToken extends TypeToken<List<Event>> {
}
