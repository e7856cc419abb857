package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * A screen host that opens an event picked in a list. (Its hosts are EventBus subscribers, which
 * must have no other public method named onEvent..., so the name is not onEventSelected.)
 */
public interface EventSelectionListener {
  void showEventOverview(DBEvent event);
}
