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
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBUpcomingEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase$REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class FragmentUpcomingBase$RemoteLoaderUpcomingEventsBase
		extends ApiLoader {

	@Override
	protected final Object load() {

		// REMOTE
		// Try to refresh the data from internet and update the DB
		return loadRemoteEvents();

	}
	
	public FragmentUpcomingBase$RemoteLoaderUpcomingEventsBase(Context context,
			Bundle args) {
		super(context, args);
		// Implicitly, this is how many items we will take per single bundle
		// of events
		this.args.putInt("arg_request_page_size", 25);
	}

	/**
	 * Fetches one page from the API and records link rows for this category/venue combination. It
	 * returns only the events newly linked, in API order.
	 */
	private List<ListItem> loadRemoteEvents() {

		final FragmentPaginatedSwipeListBase$REQUEST_DIRECTION direction = (FragmentPaginatedSwipeListBase$REQUEST_DIRECTION) args
				.getSerializable("arg_request_direction");

		final String catId = args.getString("arg_event_category_id");
		final String venueId = args.getString("arg_venue_id");
		final int size = args.getInt("arg_request_page_size");
		final DBVenue venueMatch = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
		final DBEventCategory catMatch = TextUtils.isEmpty(catId) ? null : DBEventCategory.loadByCyvitiaId(catId);

		List<ListItem> items = Collections.emptyList();

		final Date now = new Date();

		boolean appendToTop = false;
		int page = 0;
		// The direction must be set, because switching on null throws NullPointerException.
		// RequestAll and RequestFromTop fetch page 0 and replace the stored list. Other directions
		// take the page from the stored count: 50 rows at size 25 gives page 2, and 60 also gives
		// page 2, so a partial page is fetched again.
		switch (direction) {
		case RequestAll:
		case RequestFromTop:
			appendToTop = true;
			page = 0;
			break;
		default:
			final int count = FragmentUpcomingBase.buildUpcomingQuery(now, catMatch, venueMatch).count();
			page = count / size;
			break;
		}

		// Fetch the items from internet
		final Environment env = Application.getEnvironment();

		final String environmentKey = AppPreferences.getString(PrefKeys.ENVIRONMENT_KEY);
		final Map<String, Object> googleParams = new HashMap<String, Object>();

		if (catId != null) {
			googleParams.put("catid", catId);
		}

		if (venueId != null) {
			googleParams.put("venueid", venueId);
		}

		final List<Event> jsonEvents = EventApi.getCommandEvents(env, environmentKey, now, page, "upcoming-all", googleParams);

		// An empty API response leaves the stored list untouched.
		if (jsonEvents.size() > 0) {
			try {
				ActiveAndroid.beginTransaction();

				// DELETION expressed as a query
				if (appendToTop) {
					// A refresh removes every link row for this exact combination before inserting
					// again.
					final From query = new Delete().from(DBUpcomingEvent.class);
					FragmentUpcomingBase.applyCategoryVenueFilter(query, catMatch, venueMatch);
					query.execute();
				}
				else {
					// Appending keeps existing links and drops only those whose event has ended,
					// across all combinations.
					new Delete().from(DBUpcomingEvent.class).where("UpcomingEvent.event in (select _id from Event where Event.ends < ?)", now.getTime()).execute();
				}

				int transactionNum = 0;

				final Uri baseUri = env.apiConfig.getUrls().getMedia();

				items = new LinkedList<ListItem>();

				// Convert JSON model to ORM and save to DB
				for (final Event oEvent : jsonEvents) {

					final DBEvent ormEvent = EventConverter.toDbEvent(oEvent, baseUri);

					// The event row is saved first because the link row refers to its id.
					ormEvent.Save();

					DBUpcomingEvent existing = null;

					// After a refresh delete there is nothing to find, so the lookup only runs
					// when appending.
					if (!appendToTop) {
						// Look up an already stored entry for the current category+venue match.
						final From existingQuery = new Select().from(DBUpcomingEvent.class).where("event = ?", ormEvent.getId());
						FragmentUpcomingBase.applyCategoryVenueFilter(existingQuery, catMatch, venueMatch);
						existing = (DBUpcomingEvent) existingQuery.executeSingle();
					}

					boolean fireEvent = true;

					// Overlapping pages return events that are already linked. Those are neither
					// saved again nor added to items.
					if (appendToTop || (!appendToTop && existing == null)) {
						final DBUpcomingEvent upcomingEvent = new DBUpcomingEvent();
						upcomingEvent.event = ormEvent;
						if (catMatch != null) {
							upcomingEvent.category = catMatch;
						}
						if (venueMatch != null) {
							upcomingEvent.venue = venueMatch;
						}
						upcomingEvent.Save();
					}
					else {
						// The entry is already stored, so it is not added to the result again.
						fireEvent = false;
					}

					if (fireEvent) {
						items.add(EventListBaseFragment.wrapEvent(ormEvent));
					}

					transactionNum = AppUtils.throttleTransaction(transactionNum);
				}
				ActiveAndroid.setTransactionSuccessful();

			} finally {
				// Without setTransactionSuccessful, endTransaction rolls back, so an exception
				// never commits the delete without the inserts.
				ActiveAndroid.endTransaction();
			}
		}

		return items;
	}
}
