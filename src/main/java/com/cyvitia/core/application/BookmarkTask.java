/*
 * Bookmarks or unbookmarks one event on the server, then mirrors that state locally.
 * updateBookmark runs in doWork: it checks the stored credentials, posts to the bookmark or
 * unbookmark endpoint, and reloads the event. It then saves the event's flag and adds or removes
 * this user's bookmark row in one transaction. onResult later hands the event id, the requested
 * state, the saved event and any error to BookmarkStore.
 */
package com.cyvitia.core.application;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

final class BookmarkTask extends ApiTask {

    final String eventId;
    final boolean bookmarked;

    /**
     * Set only once the local transaction has been marked successful, so it stays null whenever
     * any earlier step throws.
     */
    DBEvent result = null;

    @Override
    public final Object doWork(Object[] params) {
        return updateBookmark();
    }

    @Override
    public final void onResult(Object result) {
        // Uses the field this.result, not the parameter, which is always null because
        // updateBookmark returns null.
        BookmarkStore.onBookmarkChanged(eventId, bookmarked, this.result, getError());
    }

    protected BookmarkTask(String eventId, boolean bookmark) {
        this.eventId = eventId;
        this.bookmarked = bookmark;
    }

    private Void updateBookmark() {

        // Make sure our credentials are here.
        Environment environment = Application.getEnvironment();
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        String userId = AppPreferences.getString(PrefKeys.USER_ID);

        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            // Missing credentials are reported as an unauthorised server error.
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        }

        // Send the message to the server synchronously.
        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("Environment, token or eventId values are invalid");
        }

        // The {eventid} placeholder is filled from the eventId URI variable passed to
        // postForObject.
        Uri postUri = bookmarked
                ? environment.buildUrl("events/{eventid}/bookmark")
                : environment.buildUrl("events/{eventid}/unbookmark");

        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        postParams.add("token", token);

        // The response body is ignored. A failing request throws here, before any local change is
        // made.
        environment.restTemplate.postForObject(postUri.toString(), postParams, String.class, eventId);

        // Reload the event on the current thread.
        DBEvent dbEvent = EventApi.loadEvent(environment, token, eventId);

        // Make sure that the bookmarks table reflects the new status of this bookmark on OUR device
        DBUser dbUser = DBUser.loadByCyvitiaId(userId);
        // Looked up before the transaction starts. The result decides whether a row is added or
        // removed, so repeating the same request creates no duplicate row.
        DBBookmarkedEvent existingBookmark = new Select().from(DBBookmarkedEvent.class)
                .where("event = ? and user = ?", dbEvent.getId(), dbUser.getId())
                .executeSingle();

        dbEvent.setBookmarked(bookmarked);

        try {
            // If anything throws before setTransactionSuccessful, endTransaction in the finally
            // block rolls back both the event save and the bookmark change.
            ActiveAndroid.beginTransaction();

            dbEvent.Save();

            // For example, bookmarking with a row already present changes nothing here, and
            // unbookmarking with no row present also does nothing.
            if (bookmarked) {
                if (existingBookmark == null) {
                    DBBookmarkedEvent bookmark = new DBBookmarkedEvent();
                    bookmark.event = dbEvent;
                    bookmark.user = dbUser;

                    bookmark.Save();
                }
            } else {
                if (existingBookmark != null) {
                    existingBookmark.delete();
                }
            }

            ActiveAndroid.setTransactionSuccessful();

            this.result = dbEvent;

        } finally {
            ActiveAndroid.endTransaction();
        }

        return null;
    }
}
