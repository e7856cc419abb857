package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * A screen host that opens an event picked in a list.
 */
public interface EventSelectionListener {
  void onEventSelected(DBEvent event);
}
