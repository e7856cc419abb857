/*
 * Builds the upcoming-events list: the fragment installs an adapter and reacts to filter
 * notifications, while two loaders supply rows. The database loader reads cached events that have
 * not ended yet and are linked through UpcomingEvent rows matching the chosen category and venue,
 * sorted by start time. The remote loader fetches a page of events from the API, saves them to the
 * Event table and links them with UpcomingEvent rows tagged with the same category and venue. Both
 * loaders share buildUpcomingQuery and applyCategoryVenueFilter, so links saved under a given
 * filter are read back only under that exact filter.
 */
package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBUpcomingEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

import java.util.Date;
import android.content.Context;
import android.text.TextUtils;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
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
import com.cyvitia.core.util.AppUtils;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FragmentUpcomingBase extends EventListBaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		final EventListAdapter eventListAdapter = new EventListAdapter(this, getActivity(), com.cyvitia.core.activity.main.EventListAdapter.viewTypes);
		eventListAdapter.setEmptyItem(17, StringResources.list_empty_upcoming_events);
		this.setListAdapter(eventListAdapter);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Copies the new filter into both loader argument bundles, hides the list (animated only while
	 * the fragment is visible to the user), moves the saved list position back to the top, and
	 * clears the no-remote-data flag and any shown error.
	 */
	public void onEventMainThread(final EventBusNotifications.EventFilter event) {

		if (getArguments() != null) {
			this.putFilterArgs(event, getArguments().getBundle(":db_loader_args"));
			this.putFilterArgs(event, getArguments().getBundle(":remote_loader_args"));

			if (getUserVisibleHint()) {
				setListShown(false);
			}
			else {
				setListShownNoAnimation(false);
			}

			this.listState.putInt(":list_pos", 0);
			this.setNoRemoteData(false);
			this.handleError(null);
		}
	}

	/**
	 * Keeps only events whose end time in milliseconds is at or after currDate, so an event still
	 * running at currDate is included; the category and venue conditions are then ANDed onto this
	 * where clause.
	 */
	static From buildUpcomingQuery(Date currDate, DBEventCategory catMatch, DBVenue venueMatch) {
		From q = new Select().from(DBEvent.class).innerJoin(DBUpcomingEvent.class).on("UpcomingEvent.event = Event._id")
				.where("Event.ends >= ?", currDate.getTime());
		applyCategoryVenueFilter(q, catMatch, venueMatch);
		return q;
	}

	/**
	 * A null match means "IS NULL", not "any": with no category chosen, only links saved without a
	 * category qualify, so links saved under some category are excluded from the unfiltered list.
	 */
	static void applyCategoryVenueFilter(From query, DBEventCategory catMatch, DBVenue venueMatch) {
		if (catMatch != null) {
			query.and("UpcomingEvent.category=?", catMatch.getId());
		}
		else
		{
			query.and("UpcomingEvent.category IS NULL");
		}
		if (venueMatch != null) {
			query.and("UpcomingEvent.venue=?", venueMatch.getId());
		}
		else
		{
			query.and("UpcomingEvent.venue IS NULL");
		}
	}

	public abstract static class DBLoaderUpcomingEventsBase extends ApiLoader {

		public DBLoaderUpcomingEventsBase(Context context,
				Bundle args) {
			super(context, args);
		}

		@Override
		protected final Object load() {

			// DB
			// First try getting the data from DB in any circumstance.
			final String catId = args.getString("arg_event_category_id");
			final String venueId = args.getString("arg_venue_id");
			// A missing or empty id means no filter, which selects the IS NULL branch of
			// applyCategoryVenueFilter.
			final DBVenue venueMatch = TextUtils.isEmpty(venueId) ? null : DBVenue.loadByCyvitiaId(venueId);
			final DBEventCategory catMatch = TextUtils.isEmpty(catId) ? null : DBEventCategory.loadByCyvitiaId(catId);

			final List<DBEvent> cached = FragmentUpcomingBase.buildUpcomingQuery(new Date(), catMatch, venueMatch)
					.orderBy("Event.starts asc")
					.execute();

			// Fail and exit if user interruption occurred
			if (isAbandoned() || isReset()) {
				throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
			}

			// The empty list is returned as is when nothing is cached; otherwise a sized ArrayList
			// replaces it before any add.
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

	public abstract static class RemoteLoaderUpcomingEventsBase
			extends ApiLoader {

		@Override
		protected final Object load() {

			// REMOTE
			// Try to refresh the data from internet and update the DB
			return loadRemoteEvents();

		}

		public RemoteLoaderUpcomingEventsBase(Context context,
				Bundle args) {
			super(context, args);
			// Implicitly, this is how many items we will take per single bundle
			// of events
			this.args.putInt("arg_request_page_size", 25);
		}

		private List<ListItem> loadRemoteEvents() {

			final REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args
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
			// Top and full requests start at page 0 and replace the stored links; any other
			// direction derives the next page from the rows already stored, e.g. 60 stored events
			// with page size 25 gives page 60 / 25 = 2.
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

			// The stored access token is passed to the API together with the current time and the
			// page number.
			final String environmentKey = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			final Map<String, Object> googleParams = new HashMap<String, Object>();

			// Only non-null ids are sent as request parameters.
			if (catId != null) {
				googleParams.put("catid", catId);
			}

			if (venueId != null) {
				googleParams.put("venueid", venueId);
			}

			final List<Event> jsonEvents = EventApi.getCommandEvents(env, environmentKey, now, page, "upcoming-all", googleParams);

			// When the API returns no events, the database is left unchanged and the empty list is
			// returned.
			if (jsonEvents.size() > 0) {
				try {
					// setTransactionSuccessful is reached only after every event is saved, so an
					// exception inside the loop rolls back both the deletion and the inserts when
					// endTransaction runs in the finally block.
					ActiveAndroid.beginTransaction();

					// DELETION expressed as a query
					if (appendToTop) {
						// A refresh from the top removes every link for this category and venue
						// before reinserting the fresh page; a later page only drops links to
						// events that have already ended, keeping earlier pages.
						final From query = new Delete().from(DBUpcomingEvent.class);
						FragmentUpcomingBase.applyCategoryVenueFilter(query, catMatch, venueMatch);
						query.execute();
					}
					else {
						new Delete().from(DBUpcomingEvent.class).where("UpcomingEvent.event in (select _id from Event where Event.ends < ?)", now.getTime()).execute();
					}

					int transactionNum = 0;

					final Uri baseUri = env.config.getUrls().getMedia();

					items = new LinkedList<ListItem>();

					// Convert JSON model to ORM and save to DB
					for (final Event oEvent : jsonEvents) {

						// The event row is saved first so that its id is available for the link
						// lookup and the new link row.
						final DBEvent ormEvent = EventSync.toDbEvent(oEvent, baseUri);

						ormEvent.Save();

						DBUpcomingEvent existing = null;

						// The duplicate check is needed only when appending, because a top refresh
						// has already deleted all links for this filter.
						if (!appendToTop) {
							// Look up an already stored entry for the current category+venue match.
							final From existingQuery = new Select().from(DBUpcomingEvent.class).where("event = ?", ormEvent.getId());
							FragmentUpcomingBase.applyCategoryVenueFilter(existingQuery, catMatch, venueMatch);
							existing = (DBUpcomingEvent) existingQuery.executeSingle();
						}

						boolean fireEvent = true;

						if (appendToTop || (!appendToTop && existing == null)) {
							final DBUpcomingEvent upcomingEvent = new DBUpcomingEvent();
							upcomingEvent.event = ormEvent;
							// Leaving category or venue unset stores NULL, matching the IS NULL
							// condition used when the link is read back.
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

						// Only newly linked events go into the returned list, so an appended page
						// does not repeat rows already shown.
						if (fireEvent) {
							items.add(EventListBaseFragment.wrapEvent(ormEvent));
						}

						transactionNum = AppUtils.throttleTransaction(transactionNum);
					}
					ActiveAndroid.setTransactionSuccessful();

				} finally {
					ActiveAndroid.endTransaction();
				}
			}

			return items;
		}
	}
}
