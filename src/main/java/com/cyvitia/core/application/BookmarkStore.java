package com.cyvitia.core.application;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

import de.greenrobot.event.EventBus;

/**
 * Starts bookmark changes for events and tracks the ones still in flight.
 */
public final class BookmarkStore {
	/**
	 * Holds the requested bookmark state per event id only while its request is in flight;
	 * onBookmarkChanged removes the key.
	 */
	private static final Bundle pendingBookmarks = new Bundle();

	/**
	 * Returns true if a bookmark change for the event is pending, false otherwise or for an empty
	 * id.
	 */
	public static boolean isBookmarked(String eventId) {
		return !TextUtils.isEmpty(eventId) && pendingBookmarks.containsKey(eventId);
	}

	/**
	 * Sends the new bookmark state of the event.
	 *
	 * @return true if the request was started, false for an empty id or while a change for the
	 * same event is pending.
	 */
	public static boolean setBookmarked(String eventId, boolean bookmarked) {
		boolean sent = false;
		if (!TextUtils.isEmpty(eventId) && !pendingBookmarks.containsKey(eventId)) {
			new BookmarkTask(eventId, bookmarked).execute();
			pendingBookmarks.putBoolean(eventId, bookmarked);
			sent = true;
		}
		return sent;
	}

	static void onBookmarkChanged(String eventId, boolean bookmarked, DBEvent event, Exception error) {
		// Cleared before posting, so a handler can start a new change for the same event.
		pendingBookmarks.remove(eventId);
		EventBus.getDefault().post(new EventBookmarkEvent(
				event != null ? event : DBEvent.loadByCyvitiaId(eventId), bookmarked, error));
	}
}
