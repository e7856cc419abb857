package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase$REQUEST_DIRECTION;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;

import java.util.Collections;
import java.util.Date;
import java.util.List;

class FragmentBookmarked$RemoteLoaderBookmarkedEvents extends ApiLoader {
    public FragmentBookmarked$RemoteLoaderBookmarkedEvents(Context context, Bundle args) {
        super(context, args);
        // The page size is always 25 and overwrites any value already in the bundle. It decides
        // the page number computed below.
        this.args.putInt("arg_request_page_size", 25);
    }

    @Override
    protected final Object load() {
        return fetchBookmarkedEvents();
    }

    private List<ListItem> fetchBookmarkedEvents() {
        FragmentPaginatedSwipeListBase$REQUEST_DIRECTION req = (FragmentPaginatedSwipeListBase$REQUEST_DIRECTION) this.args.getSerializable("arg_request_direction");
        DBUser user = DBUser.loadByCyvitiaId(this.args.getString("arg_user_id"));
        int requestPageSize = this.args.getInt("arg_request_page_size");
        boolean replaceAllLocal = false;
        // Create configuration
        String method = "bookmarks";
        Date now = new Date();
        Date from = now;
        int requestPage = 0;
        // A missing request direction makes this switch throw. RequestAll and RequestFromTop
        // reload from now at page 0 and replace every local bookmark of the user.
        switch (req) {
            case RequestAll:
            case RequestFromTop:
                replaceAllLocal = true;
                break;
            default:
                // Other directions use as cursor the start of the earliest-starting local bookmark
                // not yet ended. The page is the local count divided by the page size, using
                // integer division: 60 stored rows give page 2. With no local rows the cursor
                // stays at now and the page at 0.
                DBEvent lastEvent = (DBEvent) FragmentBookmarked.bookmarkedEventsQuery(now, user).orderBy("Event.starts asc").executeSingle();
                if (lastEvent != null) {
                    from = lastEvent.starts;
                    requestPage = FragmentBookmarked.bookmarkedEventsQuery(now, user).count() / requestPageSize;
                }
                break;
        }
        // Fetch API Data
        Environment env = Application.getEnvironment();
        List<Event> events = EventApi.getCommandEvents(env, AppPreferences.getString(PrefKeys.ACCESS_TOKEN), from, requestPage, method, null);
        List listItems = null;
        // An empty response leaves local bookmarks untouched, even on a full reload.
        if (events.size() > 0) {
            try {
                // The delete and the re-insert run in one transaction. Without
                // setTransactionSuccessful, endTransaction rolls back, so a failure keeps the old
                // bookmarks.
                ActiveAndroid.beginTransaction();
                if (replaceAllLocal) {
                    new Delete()
                            .from(DBBookmarkedEvent.class)
                            .where("user=?", user.getId())
                            .execute();
                }
                Uri mediaHost = env.config.getUrls().getMedia();
                listItems = BookmarkedEventsHelper.bookmarkEvents(events, user, AppPreferences.getString(PrefKeys.CURRENT_USER_ID), mediaHost, replaceAllLocal);
                events.clear();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                events.clear();
                ActiveAndroid.endTransaction();
            }
        } else {
            listItems = Collections.emptyList();
        }
        return listItems;
    }
}
