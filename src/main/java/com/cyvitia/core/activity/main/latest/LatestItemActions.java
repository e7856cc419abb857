/*
 * Callbacks that the latest stream's listeners call on a fragment or activity to open events,
 * posts and news, show comments, and list an event's check-ins or bookmarks.
 */
package com.cyvitia.core.activity.main.latest;

import com.activeandroid.Model;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;

public interface LatestItemActions {
	void openEvent(DBEvent event);
	void showNews(DBNews news);

    void openPost(DBPost post);

	void showComments(String cyvitiaId, String dbParentEntityType, Class<? extends Model> dbParentEntityClass);

	void showEventCheckins(DBEvent event);

    void showEventBookmarks(DBEvent event);
}
