package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.Recipient;

import java.util.List;

/**
 * Captures List<Recipient> so Gson can read the element type at runtime.
 */
public final class RecipientListType extends TypeToken<List<Recipient>> {
}
