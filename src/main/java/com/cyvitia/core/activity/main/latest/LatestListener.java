/*
 * Callbacks for a post or an event chosen from the latest stream.
 */
package com.cyvitia.core.activity.main.latest;

import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBPost;

public interface LatestListener {
	void onPostSelected(DBPost post);
	void onEventSelected(DBEvent event);
}
