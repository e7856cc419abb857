package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBVenue;
import com.cyvitia.core.ads.ApiLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class FragmentPastBase$DBLoaderPastEventsBase extends ApiLoader {
    public FragmentPastBase$DBLoaderPastEventsBase(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected final Object load() {
        // Only events that ended before now are included, most recent end first.
        Date today = new Date();
        String categoryId = this.args.getString("arg_event_category_id");
        String venueId = this.args.getString("arg_venue_id");
        // An empty or missing id means no filter, and that matches only rows stored without a
        // category or venue.
        DBVenue venue = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
        DBEventCategory category = TextUtils.isEmpty(categoryId) ? null : DBEventCategory.loadByCyvitiaId(categoryId);
        List<DBEvent> events = FragmentPastBase.pastEventsQuery(today, category, venue).orderBy("Event.ends desc").execute();
        // Stops before wrapping items when the loader was abandoned or reset during the query.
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
        // An empty result gives the shared immutable empty list.
        return Collections.emptyList();
    }
}
