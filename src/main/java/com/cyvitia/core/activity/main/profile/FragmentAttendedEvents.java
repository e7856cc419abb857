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

public final class FragmentAttendedEvents extends EventListBaseFragment {

    /**
     * This returns an arguments bundle, not a fragment. The user id goes to both loaders and also
     * to the top level.
     */
    public static Bundle newInstance(String userId) {
        final Bundle args = new Bundle();
        args.putString("arg_user_id", userId);
		Bundle fragmentArgs = createArguments(FragmentAttendedEvents$DBLoaderAttendedEvents.class, args,
				FragmentAttendedEvents$RemoteLoaderAttendedEvents.class, args);
		// getUserId reads this top-level key, not the copies inside the loader arguments.
		fragmentArgs.putString("arg_user_id", userId);
		return fragmentArgs;
    }
	
	@Override
	protected final String getUserId() {
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}
	
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        final AttendedEventsAdapter adapter = new AttendedEventsAdapter(this, getActivity(), EventListAdapter.viewTypes);
		// entry type 17 is shown when the list is empty
		adapter.setEmptyItem(17, StringResources.list_empty_attended_events);
        setListAdapter(adapter);
		// The adapter and its empty entry are in place before the base class setup runs.
		super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Selects the events linked to the user through AttendedEvent; callers add the ordering. user
     * must be non-null because getId is called on it.
     */
    static From buildAttendedEventsQuery(DBUser user) {
        return new Select().from(DBEvent.class)
            .innerJoin(DBAttendedEvent.class).on("AttendedEvent.event = Event._id")
            .where("AttendedEvent.user = ?", user.getId());
    }
}
