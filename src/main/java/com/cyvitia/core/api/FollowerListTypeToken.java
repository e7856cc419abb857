package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.ShortUser;

import java.util.List;

/**
 * Captures List<ShortUser> so Gson can read the element type at runtime.
 */
public final class FollowerListTypeToken extends TypeToken<List<ShortUser>> {
}
