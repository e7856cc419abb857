/*
 * Shows one user's bookmarked events in a paged list fed by two loaders: a local one that reads
 * stored bookmark rows and a remote one that fetches a page from the server and stores it.
 * buildArguments packs the user id into the arguments for both loaders. The local loader joins
 * event rows to this user's bookmark rows, ordered by start time, and wraps each event as a list
 * item. The remote loader picks a page and date from the request direction, calls the bookmarks
 * endpoint, and writes the reply inside one database transaction. The ProfileFragment methods hold
 * a gesture detector so the list's scrolling follows the profile header.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.events.BookmarkedEventsHelper;
import com.cyvitia.core.api.EventListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.fragment.ProfileFragment;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.util.NetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Use this fragment to display bookmarked events for the user
 * referenced by "arg_user_id" bundle value.
 */
public class FragmentUserBookmarks extends BookmarkedEventsHelper implements ProfileFragment {

    /**
     * The same bundle object is passed as the arguments for both loader classes. The user id is
     * also put at the top level of the returned arguments, which is the key setUserId overwrites.
     */
    public static Bundle buildArguments(String userId) {
        Bundle bookmarks = new Bundle();
        bookmarks.putString("arg_user_id", userId);
        Bundle args = createArguments(DBLoaderBookmarkedEvents.class, bookmarks, RemoteLoaderBookmarkedEvents.class, bookmarks);
        args.putString("arg_user_id", userId);
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // install custom adapter
        UserBookmarksAdapter adapter = new UserBookmarksAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // Registers the empty-list entry that carries the bookmarked-events empty text, shown when
        // the loaders return no items.
        adapter.setEmptyItem(17, Integer.valueOf(R.string.list_empty_bookmarked_events));
        setListAdapter(adapter);
        // The custom adapter is set before super runs, so the base class continues its setup with
        // this adapter already in place.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Kept so onViewCreated can attach scroll following again after the view is recreated; null
     * means no detector is linked.
     */
    private FragmentProfileUtils.ProfileGestureDetector gestureDetector;

    @Override
    public void setUser(FragmentProfileUtils.ProfileGestureDetector detector) {
        gestureDetector = detector;
        // Unlike setGestureDetector, this links scrolling to the detector at once instead of
        // waiting for the next onViewCreated.
        FragmentProfileUtils.followScrolling(this, detector);
    }

    @Override
    public void clearUser(FragmentProfileUtils.ProfileGestureDetector detector) {
        // Detaches only when the detector passed in is the one held now, so clearing an older
        // detector cannot unlink a newer one.
        if (gestureDetector == detector) {
            gestureDetector = null;
            FragmentProfileUtils.followScrolling(this, null);
        }
    }

    @Override
    public void setUserId(String userId) {
        // Does nothing when the fragment has no arguments bundle.
        if (getArguments() != null) {
            getArguments().putString("arg_user_id", userId);
        }
    }

    @Override
    public void setGestureDetector(FragmentProfileUtils.ProfileGestureDetector detector) {
        // Only stores the detector; scroll following is attached on the next onViewCreated.
        gestureDetector = detector;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentProfileUtils.followScrolling(this, gestureDetector);
    }

    static class DBLoaderBookmarkedEvents extends ApiLoader {

        public DBLoaderBookmarkedEvents(final Context context, final Bundle args) {
            super(context, args);
        }

        @Override
        protected final Object load() {
            // The user row is looked up by the id from the loader arguments and its database id
            // filters the join.
            final String userId = args.getString("arg_user_id");
            final DBUser user = DBUser.loadByCyvitiaId(userId);
            // Joins events to bookmark rows for this user, so events without a bookmark for this
            // user are left out, and sorts them earliest start first.
            final List<DBEvent> bookmarks = new Select().from(DBEvent.class)
                    .innerJoin(DBBookmarkedEvent.class).on("BookmarkedEvent.event = Event._id")
                    .and("BookmarkedEvent.user = ?", user.getId())
                    .orderBy("starts asc")
                    .execute();

            // Throws rather than returning items once the loader has been abandoned or reset while
            // the query ran.
            if (isAbandoned() || isReset()) {
                throw new IllegalStateException("Looks like the loaded bookmarked events data is not needed anymore.");
            }

            final List<ListItem> items;
            if (bookmarks.size() > 0) {
                items = new ArrayList<>(bookmarks.size());
                for (final DBEvent event : bookmarks) {
                    event.cacheMatchResult();
                    items.add(FragmentUserBookmarks.wrapEvent(event));
                }
                bookmarks.clear();
            } else {
                // When there are no bookmarks, the shared immutable empty list is returned instead
                // of a new list.
                items = Collections.emptyList();
            }

            return items;
        }
    }

    static class RemoteLoaderBookmarkedEvents extends ApiLoader {

        public RemoteLoaderBookmarkedEvents(final Context context, final Bundle args) {
            super(context, args);
            // Overwrites any page size already in the arguments; each remote request asks for
            // pages of 25.
            this.args.putInt("arg_request_page_size", 25);
        }

        /**
         * Shared by the earliest-event lookup and the row count, so both see the same set of this
         * user's stored bookmarks.
         */
        private static From buildBookmarkQuery(final DBUser user) {
            return new Select().from(DBEvent.class)
                    .innerJoin(DBBookmarkedEvent.class).on("BookmarkedEvent.event = Event._id")
                    .and("BookmarkedEvent.user = ?", user.getId());
        }

        @Override
        protected final Object load() {
            return loadRemoteEvents();
        }

        private List<ListItem> loadRemoteEvents() {
            final REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
            final DBUser user = DBUser.loadByCyvitiaId(args.getString("arg_user_id"));
            final int pageSize = args.getInt("arg_request_page_size");
            final boolean forceRemote;

            final Date lastDate;
            final int requestPage;
            // RequestAll and RequestFromTop restart from page 0 at the current time and set
            // forceRemote, which later deletes this user's stored bookmarks. Any other direction
            // continues from what is stored: with 60 stored bookmarks and a page size of 25, the
            // page is 60 / 25 = 2 by integer division.
            switch (direction) {
                case RequestAll:
                case RequestFromTop:
                    forceRemote = true;
                    lastDate = new Date();
                    requestPage = 0;
                    break;
                default:
                    forceRemote = false;
                    // Sorting by start ascending and taking one row gives the stored bookmark with
                    // the earliest start time, whose start becomes the request date.
                    final DBEvent lastEvent = buildBookmarkQuery(user).orderBy("Event.starts asc").executeSingle();
                    if (lastEvent != null) {
                        lastDate = lastEvent.starts;
                        final int recordCount = buildBookmarkQuery(user).count();
                        requestPage = (recordCount / pageSize);
                    } else {
                        // With no stored bookmarks a paging request behaves like a first-page
                        // request, but forceRemote stays false.
                        lastDate = new Date();
                        requestPage = 0;
                    }
                    break;
            }

            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            final String userId = user.cyvitiaUserId;
            // lastDate can only be null here when the stored event's start value is null.
            if (env == null || TextUtils.isEmpty(token) || lastDate == null || TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("Environment, token, user id or date values are invalid");
            }

            // RestTemplate fills the placeholders in order from the arguments that follow: user
            // id, token, formatted date, then page number.
            final Uri uri = env.buildUrl("users/{userid}/bookmarks?token={TOKEN}&datetime={DATETIME}&page={PAGE}");
            JsonObject reply = env.restTemplate.getForObject(uri.toString(),
                    JsonObject.class, userId, token, env.formatDate(lastDate), requestPage);
            // convert reply to an array of events
            List<Event> bookmarks = null;
            List<ListItem> items;
            // A reply without an events array is turned into an internal-server-error exception
            // for an invalid server reply.
            if (reply.has("events")) {
                final Gson gson = env.gson;
                final Type resultType = new EventListTypeToken().getType();
                // Gson reads the events array into a list of Event using the element type from
                // EventListTypeToken.
                bookmarks = gson.fromJson(reply.getAsJsonArray("events"), resultType);
            } else {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }

            // An empty page writes nothing, except that a refresh still deletes the stored bookmarks.
            if (bookmarks.size() > 0 || forceRemote) {
                try {
                    // The delete and the new bookmark writes commit together; if an exception
                    // skips setTransactionSuccessful, endTransaction in the finally block rolls
                    // them back.
                    ActiveAndroid.beginTransaction();
                    // when refreshing from the top, drop the user's stored bookmarks first
                    if (forceRemote) {
                        // Only this user's bookmark link rows are deleted; the event rows
                        // themselves are kept.
                        new Delete().from(DBBookmarkedEvent.class)
                                .where("user=?", user.getId()).execute();
                    }
                    final Uri baseUrl = env.config.getUrls().getMedia();
                    final String loggedInUserId = AppPreferences.getString(PrefKeys.USER_ID);
                    // bookmarkEvents gets the media base URL, the logged-in user id and the
                    // refresh flag, and returns the list items for this page.
                    items = FragmentUserBookmarks.bookmarkEvents(bookmarks, user, loggedInUserId, baseUrl, forceRemote);
                    bookmarks.clear();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            } else {
                // An empty page that is not a refresh returns no items and leaves the database
                // untouched.
                items = Collections.emptyList();
            }

            return items;
        }
    }

}
