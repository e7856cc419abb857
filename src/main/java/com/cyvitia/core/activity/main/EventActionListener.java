/*
 * Callback for opening an event and toggling its bookmark.
 */
package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

public interface EventActionListener {
  void onEventOpened(DBEvent event);
  void onEventBookmarkToggled(DBEvent event);
}
