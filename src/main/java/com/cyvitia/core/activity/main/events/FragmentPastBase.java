package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.datatype.EventBusNotifications$EventFilter;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBPastEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

import java.util.Date;

public class FragmentPastBase extends EventListBaseFragment {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Filters
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    static From pastEventsQuery (Date to, DBEventCategory category, DBVenue venue) {
        // Selects events ending strictly before to that are mapped to the given filter through
        // PastEvent rows.
        From query = new Select()
            .from(DBEvent.class)
            .innerJoin(DBPastEvent.class)
            .on("PastEvent.event = Event._id")
            .where("Event.ends < ?", Long.valueOf(to.getTime()))
            ;
        applyFilters(query, category, venue);
        return query;
    }

    /**
     * A null category or venue matches only rows whose column is NULL, not any value. Each filter
     * combination therefore keeps its own PastEvent rows. The select, delete and exists queries
     * all use these same rules, which keeps them consistent.
     */
    static void applyFilters (From query, DBEventCategory category, DBVenue venue) {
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
        // The adapter is installed before super, so it exists when the base class sets up the
        // list.
        PastEventListAdapter adapter = new PastEventListAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // Message shown for view type 17 when the list is empty
        adapter.setViewTypeData(17, Integer.valueOf(StringResources.list_empty_past_events));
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
    onEventMainThread (EventBusNotifications$EventFilter eventFilter) {
        // Apply filter
        if (getArguments() != null) {
            // Does nothing when the fragment has no arguments. Otherwise the new filter goes into
            // both loader bundles, so local and remote loads use the same category and venue.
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
            // Also clears the no-remote-data flag and any error shown for the previous filter.
            setNoRemoteData(false);
            handleError((Exception) null);
        }
    }

}
