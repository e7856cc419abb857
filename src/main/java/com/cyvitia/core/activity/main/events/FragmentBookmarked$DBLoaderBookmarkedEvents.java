package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;

import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.ads.ApiLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class FragmentBookmarked$DBLoaderBookmarkedEvents extends ApiLoader {
    public FragmentBookmarked$DBLoaderBookmarkedEvents(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected final Object load() {
        // Fetch data
        DBUser user = DBUser.loadByCyvitiaId(this.args.getString("arg_user_id"));
        // Only bookmarks that have not ended at load time are included, earliest start first.
        List<DBEvent> events = FragmentBookmarked.bookmarkedEventsQuery(new Date(), user).orderBy("starts asc").execute();
        // Bail out in case our environment changed while waiting for the query to execute
        if (isAbandoned() || isReset()) {
            // Stops here rather than building list items that nobody will use.
            throw new IllegalStateException("Looks like the loaded bookmarked events data is not needed anymore.");
        }
        // Build the list
        List listItems;
        if (events.size() > 0) {
            listItems = new ArrayList(events.size());
            for (DBEvent e : events) {
                e.cacheMatchResult();
                listItems.add(EventListBaseFragment.wrapEvent(e));
            }
        } else {
            // An empty result gives the shared immutable empty list, so callers must not add to
            // it.
            listItems = Collections.emptyList();
        }
        return listItems;
    }
}
