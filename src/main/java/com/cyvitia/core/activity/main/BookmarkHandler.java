package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * A screen host that can show who bookmarked an event.
 */
public interface BookmarkHandler {
  void showBookmarks(DBEvent event);
}
