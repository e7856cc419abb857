/*
 * Lists events that have already ended, narrowed by an optional category and venue filter, and
 * holds abstract loader bases for concrete past-event screens. Past events are reached through
 * PastEvent mapping rows, each tied to one event and to the filter it was fetched under, where a
 * missing category or venue is stored as NULL. applyFilters adds those conditions, so queries,
 * deletes and existence checks all address the same filter's rows. A filter message from the event
 * bus rewrites both loaders' arguments and resets the list. The database loader reads the mapped
 * events with the newest end first. The remote loader fetches the past-all command, saves events
 * and mappings in one transaction, and returns only events that were not already mapped.
 */
package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBPastEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

import java.util.Date;
import android.content.Context;
import android.text.TextUtils;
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
import com.cyvitia.core.util.AppUtils;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FragmentPastBase extends EventListBaseFragment {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Filters
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    static From pastEventsQuery (Date to, DBEventCategory category, DBVenue venue) {
        // Selects events whose end is strictly before to, joined to their mapping rows and
        // narrowed to the filter.
        From query = new Select()
            .from(DBEvent.class)
            .innerJoin(DBPastEvent.class)
            .on("PastEvent.event = Event._id")
            .where("Event.ends < ?", Long.valueOf(to.getTime()))
            ;
        applyFilters(query, category, venue);
        return query;
    }

    static void applyFilters (From query, DBEventCategory category, DBVenue venue) {
        // A null filter matches only rows stored without that filter, not every row. The
        // unfiltered list and each filtered list therefore keep separate mappings of the same
        // events.
        if (category != null) {
            query.and("PastEvent.category=?", category.getId());
        }
        else {
            query.and("PastEvent.category IS NULL");
        }
        if (venue != null) {
            query.and("PastEvent.venue=?", venue.getId());
        }
        else {
            query.and("PastEvent.venue IS NULL");
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Lifecycle
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void
    onActivityCreated (Bundle savedInstanceState) {
        PastEventListAdapter adapter = new PastEventListAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // Message shown for view type 17 when the list is empty
        adapter.setEmptyItem(17, Integer.valueOf(StringResources.list_empty_past_events));
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Event bus events
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unused")
    public void
    onEventMainThread (EventBusNotifications.EventFilter eventFilter) {
        // Apply filter
        if (getArguments() != null) {
            // The new filter is written into both nested loader bundles kept in the fragment
            // arguments under these keys.
            putFilterArgs(eventFilter, getArguments().getBundle(":db_loader_args"));
            putFilterArgs(eventFilter, getArguments().getBundle(":remote_loader_args"));
            // Animate only while this fragment is visible
            if (getUserVisibleHint()) {
                setListShown(false);
            }
            else {
                setListShownNoAnimation(false);
            }
            // Reset list state
            this.listState.putInt(":list_pos", 0);
            setNoRemoteData(false);
            handleError((Exception) null);
        }
    }

    public abstract static class DBLoaderPastEventsBase extends ApiLoader {
        public DBLoaderPastEventsBase(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        protected final Object load() {
            Date today = new Date();
            String categoryId = this.args.getString("arg_event_category_id");
            String venueId = this.args.getString("arg_venue_id");
            // An empty or missing id means no filter, which matches rows stored with NULL.
            DBVenue venue = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
            DBEventCategory category = TextUtils.isEmpty(categoryId) ? null : DBEventCategory.loadByCyvitiaId(categoryId);
            // Newest end first, the same order the remote loader uses to pick its continuation
            // point.
            List<DBEvent> events = FragmentPastBase.pastEventsQuery(today, category, venue).orderBy("Event.ends desc").execute();
            if (isAbandoned() || isReset()) {
                throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
            }
            if (events.size() > 0) {
                List arrayList = new ArrayList(events.size());
                for (DBEvent e : events) {
                    e.cacheMatchResult();
                    arrayList.add(EventListBaseFragment.wrapEvent(e));
                }
                return arrayList;
            }
            return Collections.emptyList();
        }
    }

    public abstract static class RemoteLoaderPastEventsBase extends ApiLoader {
        public RemoteLoaderPastEventsBase(Context context, Bundle args) {
            super(context, args);
            // Every request uses a page size of 25. The stored row count is divided by it to pick
            // the page.
            this.args.putInt("arg_request_page_size", 25);
        }

        @Override
        protected final Object load() {
            return fetchPastEvents();
        }

        private List<ListItem> fetchPastEvents() {
            REQUEST_DIRECTION req = (REQUEST_DIRECTION) this.args.getSerializable("arg_request_direction");
            String categoryId = this.args.getString("arg_event_category_id");
            String venueId = this.args.getString("arg_venue_id");
            int requestPageSize = this.args.getInt("arg_request_page_size");
            DBVenue filterVenue = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
            DBEventCategory filterCategory = TextUtils.isEmpty(categoryId) ? null : DBEventCategory.loadByCyvitiaId(categoryId);
            boolean replaceAllLocal = false;
            String method = "past-all";
            Date now = new Date();
            Date to = now;
            int requestPage = 0;

            // A refresh (RequestAll or RequestFromTop) asks from now at page 0 and replaces this
            // filter's mappings. Any other direction continues from what is stored.
            switch (req) {
                case RequestAll:
                case RequestFromTop:
                    replaceAllLocal = true;
                    break;
                default:
                    DBEvent lastEvent =
                            (DBEvent) FragmentPastBase.pastEventsQuery(now, filterCategory, filterVenue).orderBy("Event.ends desc").executeSingle();
                    if (lastEvent != null) {
                        to = lastEvent.starts;
                        requestPage = FragmentPastBase.pastEventsQuery(now, filterCategory, filterVenue).count() / requestPageSize;
                    }
                    break;
            }

            Environment env = Application.getEnvironment();
            String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            Map<String, Object> params = new HashMap<>();
            // Filter ids go to the API as catid and venueid only when the arguments hold them.
            if (categoryId != null) {
                params.put("catid", categoryId);
            }
            if (venueId != null) {
                params.put("venueid", venueId);
            }
            List<Event> events = EventApi.getCommandEvents(env, accessToken, to, requestPage, method, params);

            // An empty answer changes nothing locally and returns an empty list, even on a
            // refresh.
            if (events.size() > 0) {
                try {
                    ActiveAndroid.beginTransaction();
                    if (replaceAllLocal) {
                        // A refresh deletes only the mappings of this filter. The event rows
                        // themselves and other filters' mappings stay.
                        From deleteQuery = new Delete().from(DBPastEvent.class);
                        FragmentPastBase.applyFilters(deleteQuery, filterCategory, filterVenue);
                        deleteQuery.execute();
                    }
                    final Uri mediaHost = env.config.getUrls().getMedia();
                    List<ListItem> listItems = new LinkedList<>();
                    int lastThrottle = 0;
                    for (Event e : events) {
                        DBEvent event = EventSync.toDbEvent(e, mediaHost);
                        // The event is saved first because the existence check and the new mapping
                        // both need its id.
                        event.Save();
                        DBPastEvent pastEvent = null;
                        // On a refresh the mappings were just deleted, so the lookup is skipped
                        // and a new mapping is always created.
                        if (!replaceAllLocal) {
                            // Check if the event is already mapped to this filter
                            From existsQuery = new Select()
                                    .from(DBPastEvent.class)
                                    .where("event = ?", event.getId());
                            FragmentPastBase.applyFilters(existsQuery, filterCategory, filterVenue);
                            pastEvent = (DBPastEvent) existsQuery.executeSingle();
                        }
                        // Events already mapped to this filter are not listed again
                        boolean requireCreate = replaceAllLocal || pastEvent == null;
                        if (pastEvent == null) {
                            pastEvent = new DBPastEvent();
                            pastEvent.event = event;
                            // A null filter is left unset so the column stays NULL, which is what
                            // applyFilters matches for no filter.
                            if (filterCategory != null) {
                                pastEvent.category = filterCategory;
                            }
                            if (filterVenue != null) {
                                pastEvent.venue = filterVenue;
                            }
                            pastEvent.Save();
                        }
                        if (requireCreate) {
                            listItems.add(EventListBaseFragment.wrapEvent(event));
                        }
                        // lastThrottle carries state from one AppUtils.throttleTransaction call to
                        // the next across the loop.
                        lastThrottle = AppUtils.throttleTransaction(lastThrottle);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                    // The finally block still runs after this return, so the transaction ends,
                    // committed, before the list reaches the caller.
                    return listItems;
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            return Collections.emptyList();
        }
    }
}
