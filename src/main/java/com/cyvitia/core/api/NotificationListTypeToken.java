package com.cyvitia.core.api;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.Notification;

import java.util.List;

/**
 * Captures List<Notification> so Gson can read the element type at runtime.
 */
public final class NotificationListTypeToken extends TypeToken<List<Notification>> {
}
