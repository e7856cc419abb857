package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

/**
 * Posted when a check-in finishes. event is the reloaded event, or the stored one when the request
 * failed (then error is set).
 */
public final class EventCheckInEvent {
	public final DBEvent event;
	public final Exception error;

	EventCheckInEvent(DBEvent event, Exception error) {
		this.event = event;
		this.error = error;
	}
}
