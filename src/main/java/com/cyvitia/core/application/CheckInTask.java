package com.cyvitia.core.application;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.datatype.dbmodel.DBCheckedInEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Checks in to an event on the server, then moves the user's current event locally and clears the
 * mark on the previous event.
 */
final class CheckInTask extends ApiTask {

    final String eventId;

    DBEvent result = null;
    @Override
    public final Object doWork(Object[] params) {
        return checkIn();
    }

    @Override
    public final void onResult(Object result) {
        CheckInStore.onCheckInChanged(this.eventId, this.result, getError());
    }

    protected CheckInTask(String eventId) {
        this.eventId = eventId;
    }

    private Void checkIn() {

        // Make sure our credentials are here.
        Environment environment = Application.getEnvironment();
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        String userId = AppPreferences.getString(PrefKeys.USER_ID);

        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        }

        // Send the message to the server synchronously.
        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("Environment, token or event id values are invalid");
        }

        Uri postUri = environment.buildUrl("events/{eventid}/checkin");

        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        postParams.add("token", token);

        // Sent before any reload. If it throws, no local record changes.
        environment.restTemplate.postForObject(postUri.toString(), postParams, String.class, eventId);

        // Reload the event on the current thread.
        DBEvent dbEvent = EventApi.loadEvent(environment, token, eventId);
        dbEvent.setCheckedIn(true);

        // Load the current user.
        DBUser dbUser = DBUser.loadByCyvitiaId(userId);

        // The previously checked-in event is no longer checked in.
        DBEvent dbOldEvent = null;
        if (null != dbUser.currentEvent) {
            // The previous event is reloaded from the server before the transaction begins.
            dbOldEvent = EventApi.loadEvent(environment, token, dbUser.currentEvent.cyvitiaEventId);
            dbOldEvent.setCheckedIn(false);
        }

        // Both events and the user are saved together, so the checked-in flags and the user's
        // current event change as one unit.
        try {
            ActiveAndroid.beginTransaction();

            // Save both old and new updated entries AND update the user's DB record before
            // transaction commit.
            if (null != dbOldEvent) {
                dbOldEvent.Save();
                // The user is no longer in the previous event's list of who checked in.
                new Delete().from(DBCheckedInEvent.class)
                        .where("event = ? and user = ?", dbOldEvent.getId(), dbUser.getId()).execute();
            }

            dbEvent.Save();

            dbUser.currentEvent = dbEvent;
            dbUser.Save();

            ActiveAndroid.setTransactionSuccessful();

            // Stays null unless the commit was marked successful.
            result = dbEvent;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return null;
    }
}
