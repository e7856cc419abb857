/*
 * Callback notified with the DBEvent that has changed.
 */
package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

public interface EventChangeListener {
  void onEventChanged(DBEvent event);
}
