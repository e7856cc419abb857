package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.MainViewTypes;
import com.cyvitia.core.datatype.EventBusNotifications$EventFilter;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBUpcomingEvent;
import com.cyvitia.core.datatype.dbmodel.DBVenue;

import java.util.Date;

public class FragmentUpcomingBase extends EventListBaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		final EventListAdapter eventListAdapter = new EventListAdapter(this, getActivity(), MainViewTypes.viewTypes);
		eventListAdapter.setEmptyResource(17, StringResources.list_empty_upcoming_events);
		this.setListAdapter(eventListAdapter);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs only when arguments exist. It rewrites both loader bundles, rewinds to position 0 and
	 * clears no-remote-data and error state.
	 */
	public void onEventMainThread(final EventBusNotifications$EventFilter event) {

		if (getArguments() != null) {
			this.putFilterArgs(event, getArguments().getBundle(":db_loader_args"));
			this.putFilterArgs(event, getArguments().getBundle(":remote_loader_args"));

			// Animate the hide only when the user can see this fragment.
			if (getUserVisibleHint()) {
				setListShown(false);
			}
			else {
				setListShownNoAnimation(false);
			}

			this.listArguments.putInt(":list_pos", 0);
			this.setNoRemoteData(false);
			this.handleError(null);
		}
	}

	/**
	 * Only events that have not ended by currDate (Event.ends in epoch millis, inclusive) and that
	 * have an UpcomingEvent link row are selected.
	 */
	static From buildUpcomingQuery(Date currDate, DBEventCategory catMatch, DBVenue venueMatch) {
		From q = new Select().from(DBEvent.class).innerJoin(DBUpcomingEvent.class).on("UpcomingEvent.event = Event._id")
				.where("Event.ends >= ?", currDate.getTime());
		applyCategoryVenueFilter(q, catMatch, venueMatch);
		return q;
	}

	/**
	 * A null category or venue matches only link rows stored without one (IS NULL), not every row,
	 * so filtered and unfiltered lists never mix.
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

}
