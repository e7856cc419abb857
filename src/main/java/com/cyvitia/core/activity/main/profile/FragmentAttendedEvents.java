/*
 * Shows the events a user attended, using the event list machinery of EventListBaseFragment and
 * two loaders that share one argument bundle. DBLoaderAttendedEvents reads cached events from the
 * local database. RemoteLoaderAttendedEvents fetches a page from the server, stores the events and
 * their link rows in one transaction, and returns the rows to add. Both loaders find the user by
 * the "arg_user_id" string and use buildAttendedEventsQuery, so local and remote paging agree on
 * which events count as attended.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.events.EventListBaseFragment;
import com.cyvitia.core.datatype.dbmodel.DBAttendedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import android.content.Context;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.net.Uri;
import android.text.TextUtils;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import java.util.Date;
import java.util.LinkedList;
import org.springframework.http.HttpStatus;

public final class FragmentAttendedEvents extends EventListBaseFragment {

    public static Bundle newInstance(String userId) {
        final Bundle args = new Bundle();
        args.putString("arg_user_id", userId);
		// The same bundle serves as arguments for both loaders. The user id is also copied into
		// the returned fragment arguments so getUserId can read it.
		Bundle fragmentArgs = createArguments(DBLoaderAttendedEvents.class, args,
				RemoteLoaderAttendedEvents.class, args);
		fragmentArgs.putString("arg_user_id", userId);
		return fragmentArgs;
    }
	
	@Override
	protected final String getUserId() {
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}
	
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The adapter and its empty row are installed before the base class's own activity setup
        // runs.
        final AttendedEventsAdapter adapter = new AttendedEventsAdapter(this, getActivity(), EventListAdapter.viewTypes);
		// entry type 17 is shown when the list is empty
		adapter.setEmptyItem(17, StringResources.list_empty_attended_events);
        setListAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
    }
    
    static From buildAttendedEventsQuery(DBUser user) {
        // Joins events to AttendedEvent link rows and keeps those whose user column matches the
        // user's local database id, not the remote user id.
        return new Select().from(DBEvent.class)
            .innerJoin(DBAttendedEvent.class).on("AttendedEvent.event = Event._id")
            .where("AttendedEvent.user = ?", user.getId());
    }

	public static class DBLoaderAttendedEvents extends ApiLoader {


		@Override
		protected final Object load() {
			// Events are read newest-ending first.
			List<DBEvent> dbEventList = FragmentAttendedEvents.buildAttendedEventsQuery(DBUser.loadByCyvitiaId(args.getString("arg_user_id"))).orderBy("Event.ends desc").execute();
			// The check runs after the query, so a loader that was abandoned or reset in the
			// meantime throws instead of returning rows.
			if (isAbandoned() || isReset()) {
				throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
			}
			// An empty result returns the shared immutable empty list, which is never added to.
			List<ListItem> adapterDataList = Collections.EMPTY_LIST;
			if (dbEventList.size() > 0) {
				adapterDataList = new ArrayList<>(dbEventList.size());
				for (DBEvent dbEvent : dbEventList) {
					dbEvent.cacheMatchResult();
					adapterDataList.add(FragmentAttendedEvents.wrapEvent(dbEvent));
				}
			}
			return adapterDataList;
		}

		public DBLoaderAttendedEvents(Context context, Bundle bundle) {
			super(context, bundle);
		}

	}

	public static class RemoteLoaderAttendedEvents extends ApiLoader {

		@Override
		protected final Object load() {
			return fetchAttendedEvents();
		}

		public RemoteLoaderAttendedEvents(Context context, Bundle bundle) {
			super(context, bundle);
			// Every remote request asks for pages of 25, overwriting any page size already in
			// args.
			args.putInt("arg_request_page_size", 25);
		}

		private List<ListItem> fetchAttendedEvents() {

			REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");

			int offset = 0, pageSize = args.getInt("arg_request_page_size");

			DBUser dbUser = DBUser.loadByCyvitiaId(args.getString("arg_user_id"));

			Date eventsAfter = new Date();
			boolean isFreshLoad = false;

			// RequestAll and RequestFromTop start over from the current time at page 0. Any other
			// direction continues paging from what is already stored.
			switch(direction) {

				case RequestAll:
				case RequestFromTop:
					isFreshLoad = true;
					break;

				default: {

					// The first row in end-descending order is the latest-ending stored event, and
					// its start time becomes the datetime parameter.
					DBEvent dbEvent = (DBEvent) FragmentAttendedEvents.buildAttendedEventsQuery(dbUser).orderBy("Event.ends desc").executeSingle();

					if (dbEvent != null) {
						eventsAfter = dbEvent.starts;
						// The page index is the stored count divided by the page size, truncated.
						// For example, 60 stored events with a page size of 25 gives page 2. If
						// nothing is stored, the request keeps the current time and page 0.
						offset = FragmentAttendedEvents.buildAttendedEventsQuery(dbUser).count() / pageSize;
					}
					break;
				}
			}

			final Environment env = Application.getEnvironment();
			final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			final String userId = dbUser.cyvitiaUserId;

			// Nothing is requested unless the environment, the access token and the remote user id
			// are all present.
			if (env == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("Environment, token, user id or date values are invalid");
			}

			List<ListItem> adapterDataList = Collections.EMPTY_LIST;

			final Uri uri = env.buildUrl("users/{userid}/attended?token={TOKEN}&datetime={DATETIME}&page={PAGE}");

			// RestTemplate fills the URL placeholders in order: user id, token, formatted date,
			// then page index.
			JsonObject responseData = env.restTemplate.getForObject(uri.toString(), JsonObject.class, userId, token, env.formatDate(eventsAfter), offset);

			// A reply without an events array is reported as an invalid server reply.
			if (responseData.has("events") == false) {
				throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
			}

			Event[] juser = env.gson.fromJson(responseData.getAsJsonArray("events"), Event[].class);

			// An empty page returns the empty list without opening a transaction, so a fresh load
			// with no results leaves existing links in place.
			if (juser.length > 0) {

				try {

					// All saves and the fresh-load delete share one transaction. If anything
					// throws before setTransactionSuccessful, endTransaction in the finally block
					// ends it uncommitted.
					ActiveAndroid.beginTransaction();

					if (isFreshLoad) {
						// A fresh load first drops every link for this user, so the stored list is
						// rebuilt from this reply alone.
						new Delete().from(DBAttendedEvent.class).where("user=?", dbUser.getId()).execute();
					}

					Uri baseUri = env.config.getUrls().getMedia();
					adapterDataList = new LinkedList<>();
					int transactionCount = 0;

					for (Event event : juser) {

						DBEvent dbEvent = EventSync.toDbEvent(event, baseUri);

						// Each event is saved before its link is looked up or created, since both
						// need dbEvent.getId().
						dbEvent.Save();

						DBAttendedEvent dbAttendedEvent = null;

						if (isFreshLoad == false) {
							// When paging, this looks up any existing link for this event and
							// user. A fresh load skips the lookup because all links were just
							// deleted.
							dbAttendedEvent = (DBAttendedEvent) new Select().from(DBAttendedEvent.class).where("event = ?", dbEvent.getId()).and("user=?", dbUser.getId()).executeSingle();
						}

						// on paging, only events not yet linked to the user are added
						boolean willingToAdd = isFreshLoad || dbAttendedEvent == null;

						// A missing link is created whether or not the row will be returned.
						if (dbAttendedEvent == null) {
							dbAttendedEvent = new DBAttendedEvent();
							dbAttendedEvent.event = dbEvent;
							dbAttendedEvent.user = dbUser;
							dbAttendedEvent.Save();
						}

						if (willingToAdd == true) {
							adapterDataList.add(FragmentAttendedEvents.wrapEvent(dbEvent));
						}

						transactionCount = AppUtils.throttleTransaction(transactionCount);
					}

					// Now we commit everything
					ActiveAndroid.setTransactionSuccessful();

				} finally {
					ActiveAndroid.endTransaction();
				}

			}

			// Rows are returned in the order the server sent them.
			return adapterDataList;
		}

	}
}
