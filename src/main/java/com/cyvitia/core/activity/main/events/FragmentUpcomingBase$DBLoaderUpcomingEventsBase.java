package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class FragmentUpcomingBase$DBLoaderUpcomingEventsBase extends ApiLoader {

	public FragmentUpcomingBase$DBLoaderUpcomingEventsBase(Context context,
			Bundle args) {
		super(context, args);
	}

	@Override
	protected final Object load() {

		// DB
		// First try getting the data from DB in any circumstance.
		final String catId = args.getString("arg_event_category_id");
		final String venueId = args.getString("arg_venue_id");
		final DBVenue venueMatch = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
		final DBEventCategory catMatch = TextUtils.isEmpty(catId) ? null : DBEventCategory.loadByCyvitiaId(catId);

		final List<DBEvent> cached = FragmentUpcomingBase.buildUpcomingQuery(new Date(), catMatch, venueMatch)
				.orderBy("Event.starts asc")
				.execute();

		// Fail and exit if user interruption occurred
		if (isAbandoned() || isReset()) {
			// Throwing rather than returning keeps a result nobody waits for from being delivered.
			throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
		}

		// With no rows, the shared empty list is returned.
		List<ListItem> items = Collections.emptyList();
		if (cached.size() > 0) {

			items = new ArrayList<ListItem>(cached.size());
			for (final DBEvent dbEvent : cached) {

				dbEvent.cacheMatchResult();

				items.add(EventListBaseFragment.wrapEvent(dbEvent));
			}
		}

		return items;
	}
}
