/*
 * Converts a page of JSON events into list items for a user's bookmarked-events list. Each event
 * is stored through EventSync.toDbEvent and linked to the user with a DBBookmarkedEvent row.
 * getUserId reads the user whose list is shown from the fragment arguments.
 */
package com.cyvitia.core.activity.main.events;

import android.net.Uri;

import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Event;

import java.util.LinkedList;
import java.util.List;

public class BookmarkedEventsHelper extends EventListBaseFragment {
	@Override
	protected final String getUserId() {
		// Null when the fragment was created without an arguments bundle.
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}

	/**
	 * user must not be null. The bookmarked flag is set only when the list belongs to
	 * cyvitiaUserId. An event is listed on every refresh, and otherwise only when it is not yet
	 * linked to the user.
	 */
	public static LinkedList<ListItem> bookmarkEvents(final List<Event> inputList, final DBUser user,
                                                       final String cyvitiaUserId, final Uri baseUrl,
                                                       final boolean isRefresh) {
		final LinkedList<ListItem> listItems = new LinkedList<ListItem>();
		final boolean isCurrentUser = user.cyvitiaUserId.equals(cyvitiaUserId);
		for (Event jsonEvent : inputList) {
			final DBEvent event = EventSync.toDbEvent(jsonEvent, baseUrl);
			// Skipped on refresh and for events without a row id, since an unsaved event cannot be
			// referenced yet; a null result leads to a new link row below.
			DBBookmarkedEvent bookmarkedEvent = isRefresh || event.getId() == null ? null
					: new Select().from(DBBookmarkedEvent.class).where("event = ?", event.getId())
							.and("user = ?", user.getId()).executeSingle();

			boolean add = isCurrentUser && !event.isBookmarked();
			if (add) {
				event.setBookmarked(true);
			}
			// Saved before the link row is built so the event has the id the link refers to.
			event.Save();
			add = isRefresh || bookmarkedEvent == null;
			if (bookmarkedEvent == null) {
				bookmarkedEvent = new DBBookmarkedEvent();
				bookmarkedEvent.event = event;
				bookmarkedEvent.user = user;
				bookmarkedEvent.Save();
			}
			if (add) {
				listItems.add(wrapEvent(event));
			}
		}
		return listItems;
	}
}
