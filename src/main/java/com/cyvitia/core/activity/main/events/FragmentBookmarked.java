package com.cyvitia.core.activity.main.events;

import android.os.Bundle;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import java.util.Date;

public class FragmentBookmarked extends BookmarkedEventsHelper {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Creation
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static Bundle createArguments (String userId) {
        // The user id goes into the loader bundle, where both loaders read it as arg_user_id. It
        // is also kept in the fragment's own arguments.
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("arg_user_id", userId);
        // Both loaders share the same argument bundle
        Bundle args =
            createArguments(FragmentBookmarked$DBLoaderBookmarkedEvents.class, loaderArgs,
                            FragmentBookmarked$RemoteLoaderBookmarkedEvents.class, loaderArgs);
        args.putString("arg_user_id", userId);
        return args;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Lifecycle
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void
    onActivityCreated (Bundle savedInstanceState) {
        // The adapter and its empty-list text are set up before super runs, so both already exist
        // during the base class's onActivityCreated.
        EventsAdapter adapter = new EventsAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // Message shown for view type 17 when the list is empty
        adapter.setViewTypeData(17, Integer.valueOf(StringResources.list_empty_my_bookmarked_events));
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      Querying
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    static From bookmarkedEventsQuery (Date from, DBUser user) {
        // Selects events this user has bookmarked that end at or after from, so events already
        // over are left out. The user condition sits in the join clause. Callers add ordering,
        // counting or execution.
        return new Select()
            .from(DBEvent.class)
            .innerJoin(DBBookmarkedEvent.class)
            .on("BookmarkedEvent.event = Event._id")
            .and("BookmarkedEvent.user = ?", user.getId())
            .where("Event.ends >= ?", Long.valueOf(from.getTime()))
            ;
    }

}
