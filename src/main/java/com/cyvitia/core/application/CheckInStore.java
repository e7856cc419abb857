package com.cyvitia.core.application;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.datatype.dbmodel.DBEvent;

import de.greenrobot.event.EventBus;

/**
 * Starts check-ins to events and tracks the ones still in flight.
 */
public final class CheckInStore {
	/**
	 * Holds the event ids whose check-in is in flight; onCheckInChanged removes the key.
	 */
	private static final Bundle pendingCheckIns = new Bundle();

	/**
	 * Returns true if a check-in to the event is pending, false otherwise or for an empty id.
	 */
	public static boolean isCheckedIn(String eventId) {
		return !TextUtils.isEmpty(eventId) && pendingCheckIns.containsKey(eventId);
	}

	/**
	 * Checks in to the event.
	 *
	 * @return true if the request was started, false for an empty id or while a check-in to the
	 * same event is pending.
	 */
	public static boolean checkIn(String eventId) {
		boolean sent = false;
		if (!TextUtils.isEmpty(eventId) && !pendingCheckIns.containsKey(eventId)) {
			new CheckInTask(eventId).execute();
			pendingCheckIns.putBoolean(eventId, true);
			sent = true;
		}
		return sent;
	}

	static void onCheckInChanged(String eventId, DBEvent event, Exception error) {
		// Cleared before posting, so a handler can check in again.
		pendingCheckIns.remove(eventId);
		EventBus.getDefault().post(new EventCheckInEvent(
				event != null ? event : DBEvent.loadByCyvitiaId(eventId), error));
	}
}
