package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * Posted when a bookmark change finishes. bookmarked is the state that was requested; event is the
 * reloaded event, or the stored one when the request failed (then error is set).
 */
public final class EventBookmarkEvent {
	public final DBEvent event;
	public final boolean bookmarked;
	public final Exception error;

	EventBookmarkEvent(DBEvent event, boolean bookmarked, Exception error) {
		this.event = event;
		this.bookmarked = bookmarked;
		this.error = error;
	}
}
