package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.Chat;

import java.util.List;

/**
 * Captures List<Chat> so Gson can read the element type at runtime.
 */
public final class ChatListTypeToken extends TypeToken<List<Chat>> {
}
