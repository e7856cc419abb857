package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;

import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentAttendedEvents$DBLoaderAttendedEvents extends ApiLoader {


	@Override
	protected final Object load() {
		// Newest-ending events come first. The user id must match a stored DBUser, otherwise
		// building the query throws.
		List<DBEvent> dbEventList = (List<DBEvent>) FragmentAttendedEvents.buildAttendedEventsQuery(DBUser.loadByCyvitiaId(args.getString("arg_user_id"))).orderBy("Event.ends desc").execute();
		// The result is discarded by throwing if the loader was abandoned or reset during the
		// query.
		if (isAbandoned() || isReset()) {
			throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
		}
		// An empty result returns the shared immutable empty list.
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

	public FragmentAttendedEvents$DBLoaderAttendedEvents(Context context, Bundle bundle) {
		super(context, bundle);
	}

}
