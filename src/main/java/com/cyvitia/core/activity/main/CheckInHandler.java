package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * A screen host that can show who checked in to an event.
 */
public interface CheckInHandler {
  void showCheckIns(DBEvent event);
}
