package com.cyvitia.core.activity.main.inbox;

import com.activeandroid.Model;
import com.cyvitia.core.datatype.dbmodel.DBNotification;

/**
 * value can be any model. Implementers check its type before using it.
 */
public interface NotificationListener {
    /**
     * Called when an action needs to take place in response to tapping a notification.
     */
    void onNotificationAction(DBNotification notification, Model value);
}
