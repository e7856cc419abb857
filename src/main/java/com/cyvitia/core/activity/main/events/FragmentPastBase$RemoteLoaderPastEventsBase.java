package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBPastEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase$REQUEST_DIRECTION;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.util.AppUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class FragmentPastBase$RemoteLoaderPastEventsBase extends ApiLoader {
    public FragmentPastBase$RemoteLoaderPastEventsBase(Context context, Bundle args) {
        super(context, args);
        // The page size is always 25, overwriting any bundle value, and it decides the page number
        // below.
        this.args.putInt("arg_request_page_size", 25);
    }

    @Override
    protected final Object load() {
        return fetchPastEvents();
    }

    private List<ListItem> fetchPastEvents() {
        FragmentPaginatedSwipeListBase$REQUEST_DIRECTION req = (FragmentPaginatedSwipeListBase$REQUEST_DIRECTION) this.args.getSerializable("arg_request_direction");
        String categoryId = this.args.getString("arg_event_category_id");
        String venueId = this.args.getString("arg_venue_id");
        int requestPageSize = this.args.getInt("arg_request_page_size");
        // An empty id becomes a null filter, which selects rows stored without that column.
        DBVenue filterVenue = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
        DBEventCategory filterCategory = TextUtils.isEmpty(categoryId) ? null : DBEventCategory.loadByCyvitiaId(categoryId);
        boolean replaceAllLocal = false;
        String method = "past-all";
        Date now = new Date();
        Date to = now;
        int requestPage = 0;

        // A missing request direction makes this switch throw. RequestAll and RequestFromTop start
        // at now, page 0, and replace this filter's mappings.
        switch (req) {
            case RequestAll:
            case RequestFromTop:
                replaceAllLocal = true;
                break;
            default:
                // The cursor becomes the start of the local event that ended most recently. The
                // page is the local count divided by the page size: 50 rows give page 2. With no
                // local rows the cursor stays at now and the page at 0.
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
        // An id is sent whenever it is non-null, even an empty string, while the local filter
        // treats an empty id as no filter.
        if (categoryId != null) {
            params.put("catid", categoryId);
        }
        if (venueId != null) {
            params.put("venueid", venueId);
        }
        List<Event> events = EventApi.getCommandEvents(env, accessToken, to, requestPage, method, params);

        // An empty response deletes nothing and returns the empty list.
        if (events.size() > 0) {
            try {
                ActiveAndroid.beginTransaction();
                if (replaceAllLocal) {
                    // Only the mappings of this filter are removed; DBEvent rows remain.
                    From deleteQuery = new Delete().from(DBPastEvent.class);
                    FragmentPastBase.applyFilters(deleteQuery, filterCategory, filterVenue);
                    deleteQuery.execute();
                }
                final Uri mediaHost = env.config.getUrls().getMedia();
                List<ListItem> listItems = new LinkedList<>();
                int lastThrottle = 0;
                for (Event e : events) {
                    // Every received event is saved, whether or not it is already mapped.
                    DBEvent event = EventSync.toDbEvent(e, mediaHost);
                    event.Save();
                    DBPastEvent pastEvent = null;
                    // On a reload the existence check is skipped, because this filter's mappings
                    // were just deleted.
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
                    // requireCreate must be computed before this block fills pastEvent. Otherwise
                    // no event would count as already mapped.
                    if (pastEvent == null) {
                        pastEvent = new DBPastEvent();
                        pastEvent.event = event;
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
                    // The returned value must be passed back in on the next iteration.
                    lastThrottle = AppUtils.throttleTransaction(lastThrottle);
                }
                // Returning inside try still commits, since finally ends the transaction after it
                // was marked successful.
                ActiveAndroid.setTransactionSuccessful();
                return listItems;
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
        return Collections.emptyList();
    }
}
