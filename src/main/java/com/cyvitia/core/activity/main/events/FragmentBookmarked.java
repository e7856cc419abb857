/*
 * Shows the user's bookmarked events that have not yet ended, using two loaders that share one
 * argument bundle holding the user id. The database loader reads bookmark rows joined to events
 * through bookmarkedEventsQuery and wraps each event as a list item. The remote loader asks the
 * event API for the bookmarks command, stores the answer in one transaction through the inherited
 * bookmarkEvents helper, and returns the resulting list items. Both loaders resolve the user from
 * the stored id and call getId on it, so that user row must already exist locally.
 */
package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import java.util.Date;
import android.content.Context;
import com.cyvitia.core.ads.ApiLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.net.Uri;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.ads.ListItem;

public class FragmentBookmarked extends BookmarkedEventsHelper {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Creation
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static Bundle createArguments (String userId) {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("arg_user_id", userId);
        // Both loaders share the same argument bundle
        Bundle args =
            createArguments(DBLoaderBookmarkedEvents.class, loaderArgs,
                            RemoteLoaderBookmarkedEvents.class, loaderArgs);
        // The user id is stored on the outer fragment arguments as well as in the loader bundle.
        args.putString("arg_user_id", userId);
        return args;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Lifecycle
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void
    onActivityCreated (Bundle savedInstanceState) {
        EventsAdapter adapter = new EventsAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // Message shown for view type 17 when the list is empty
        adapter.setEmptyItem(17, Integer.valueOf(StringResources.list_empty_my_bookmarked_events));
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Querying
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    static From bookmarkedEventsQuery (Date from, DBUser user) {
        // Matches events whose end is at or after from, joined to this user's bookmark rows.
        // Callers add the ordering and choose whether to execute the query, fetch one row or count
        // rows.
        return new Select()
            .from(DBEvent.class)
            .innerJoin(DBBookmarkedEvent.class)
            .on("BookmarkedEvent.event = Event._id")
            .and("BookmarkedEvent.user = ?", user.getId())
            .where("Event.ends >= ?", Long.valueOf(from.getTime()))
            ;
    }

    public static class DBLoaderBookmarkedEvents extends ApiLoader {
        public DBLoaderBookmarkedEvents(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        protected final Object load() {
            // Fetch data
            DBUser user = DBUser.loadByCyvitiaId(this.args.getString("arg_user_id"));
            // Reads only events still running at this moment, earliest start first.
            List<DBEvent> events = FragmentBookmarked.bookmarkedEventsQuery(new Date(), user).orderBy("starts asc").execute();
            // Bail out in case our environment changed while waiting for the query to execute
            if (isAbandoned() || isReset()) {
                throw new IllegalStateException("Looks like the loaded bookmarked events data is not needed anymore.");
            }
            // Build the list
            List listItems;
            // An empty result returns the immutable Collections.emptyList instead of allocating a
            // list.
            if (events.size() > 0) {
                listItems = new ArrayList(events.size());
                for (DBEvent e : events) {
                    e.cacheMatchResult();
                    listItems.add(EventListBaseFragment.wrapEvent(e));
                }
            } else {
                listItems = Collections.emptyList();
            }
            return listItems;
        }
    }

    public static class RemoteLoaderBookmarkedEvents extends ApiLoader {
        public RemoteLoaderBookmarkedEvents(Context context, Bundle args) {
            super(context, args);
            // Every request of this loader uses a page size of 25. The stored row count is divided
            // by this size to pick the page.
            this.args.putInt("arg_request_page_size", 25);
        }

        @Override
        protected final Object load() {
            return fetchBookmarkedEvents();
        }

        private List<ListItem> fetchBookmarkedEvents() {
            REQUEST_DIRECTION req = (REQUEST_DIRECTION) this.args.getSerializable("arg_request_direction");
            DBUser user = DBUser.loadByCyvitiaId(this.args.getString("arg_user_id"));
            int requestPageSize = this.args.getInt("arg_request_page_size");
            boolean replaceAllLocal = false;
            // Create configuration
            String method = "bookmarks";
            Date now = new Date();
            Date from = now;
            int requestPage = 0;
            // A refresh (RequestAll or RequestFromTop) starts from now at page 0 and replaces the
            // stored bookmarks. Any other direction continues from the rows already stored.
            switch (req) {
                case RequestAll:
                case RequestFromTop:
                    replaceAllLocal = true;
                    break;
                default:
                    // The earliest-starting stored bookmark that has not ended gives the lower
                    // time bound. The page is the stored count divided by the page size, e.g. 60
                    // rows / 25 = page 2. With no stored rows, from stays now and the page stays
                    // 0.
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
            // An empty server answer leaves the stored bookmarks untouched, even on a refresh, and
            // yields an empty list.
            if (events.size() > 0) {
                try {
                    ActiveAndroid.beginTransaction();
                    if (replaceAllLocal) {
                        // The delete and the re-insert run in one transaction, so a failure before
                        // setTransactionSuccessful keeps the old rows.
                        new Delete()
                                .from(DBBookmarkedEvent.class)
                                .where("user=?", user.getId())
                                .execute();
                    }
                    Uri mediaHost = env.config.getUrls().getMedia();
                    listItems = BookmarkedEventsHelper.bookmarkEvents(events, user, AppPreferences.getString(PrefKeys.USER_ID), mediaHost, replaceAllLocal);
                    // The API list is cleared once stored. The finally block clears it again if
                    // storing throws.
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
}
