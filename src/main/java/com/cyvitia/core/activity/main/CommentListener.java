package com.cyvitia.core.activity.main;

import com.cyvitia.core.datatype.dbmodel.DBUser;

/**
 * A screen host that opens the profile of a user picked in a list.
 */
public interface CommentListener {
  void onUserSelected(DBUser user);
}
